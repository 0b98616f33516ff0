/*
 * Carries a user answer through a Parcel: code, message and the User, in that order.
 * createFromParcel reads them back in the same order, so the two methods must change together. The
 * User goes through writeSerializable, so all of its fields travel with it.
 */
package com.lansabex.android.sdk.core.usersystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansabex.android.sdk.lib.request.DataResult;

/**
 * The answer of a login, register or show request; getData() is the user.
 */
public class UserResult extends DataResult<User> implements Parcelable {

    public static final Creator<UserResult> CREATOR = new Creator<UserResult>() {
        @Override
        public UserResult createFromParcel(Parcel source) {
            UserResult result = new UserResult();
            // The reads must follow the order of writeToParcel, or the fields get mixed up.
            result.setCode(source.readInt());
            result.setMessage(source.readString());
            result.setData((User) source.readSerializable());
            return result;
        }

        @Override
        public UserResult[] newArray(int size) {
            return new UserResult[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeSerializable(getData());
    }
}
