/*
 * Holds one account's fields, filled by Gson from the keys named in the annotations and written
 * out as a whole by Java serialization. Nick name, avatar, birthday and sex have setters; id,
 * access token and via can only be read here.
 */
package com.lansabex.android.sdk.core.usersystem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The logged-in account, the "data" of a UserResult. Stored by Java serialization.
 */
public class User implements Serializable {
    /**
     * A fixed UID keeps copies stored earlier readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gson matches the JSON key in the annotation, so a field can be renamed in Java without
     * changing the JSON.
     */
    @SerializedName("user_id")
    private long mUserId;

    @SerializedName("nick_name")
    private String mNickName;

    @SerializedName("avatar_url")
    private String mAvatarUrl;

    @SerializedName("access_token")
    private String mAccessToken;

    /** seconds since the epoch */
    @SerializedName("birthday")
    private long mBirthday;

    /** 0 female, 1 male */
    @SerializedName("sex")
    private int mSex;

    /** "local", or the platform of a third-party login */
    @SerializedName("via")
    private String mVia;

    public long getUserId() {
        return mUserId;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * The value is returned as stored, in seconds; it is 0 when no birthday was given.
     */
    public long getBirthdayInSecond() {
        return mBirthday;
    }

    public void setBirthday(long birthdayInSecond) {
        mBirthday = birthdayInSecond;
    }

    public int getSex() {
        return mSex;
    }

    /**
     * Any int is stored; only 0 and 1 have a meaning here.
     */
    public void setSex(int sex) {
        mSex = sex;
    }

    public String getVia() {
        return mVia;
    }
}
