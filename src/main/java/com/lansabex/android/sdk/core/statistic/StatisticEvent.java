/*
 * Base type for statistic events, carrying module, type, origin and version. These fields are
 * converted to and from JSON and Parcel. writeToParcel puts the concrete class name first, and
 * CREATOR reads it to reflectively call that subclass's single-Parcel constructor, which reaches
 * fromParcel through super(Parcel). equals and hashCode use only the four base fields plus the
 * runtime class. Subclasses supply isComplete and may override combine.
 */
package com.lansabex.android.sdk.core.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansabex.android.sdk.lib.util.LogUtils;

import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计事件接口,这是需要统计的事件类型的基类.
 */
public abstract class StatisticEvent implements Parcelable {
    private static final String LOG_TAG = "StatisticEvent";
    /**
     * 事件所属模块，
     */
    private static final String KEY_MODULE = "module";
    /**
     * 产生本事件的页面
     */
    private static final String KEY_ORIGIN = "origin";
    /**
     * 统计事件类型
     */
    private static final String KEY_TYPE = "type";
    /**
     * 统计事件格式版本号
     */
    private static final String KEY_VERSION = "v";

    private String mModule;

    private String mType;

    private String mOrigin;

    /**
     * Serialized under the key "v".
     */
    private int mVersion;

    //子类必须提供以 Parcel 为唯一参数的构造函数
    public static final Creator<StatisticEvent> CREATOR = new Creator<StatisticEvent>() {
        @Override
        public StatisticEvent createFromParcel(Parcel source) {
            try {
                // The class name comes first, matching writeToParcel; the chosen constructor reads
                // the rest.
                String className = source.readString();
                Class objectClass = Class.forName(className);
                Constructor[] constructors = objectClass.getDeclaredConstructors();
                for (Constructor constructor : constructors) {
                    Class[] paramsType = constructor.getParameterTypes();
                    // The first declared constructor taking exactly one Parcel is used;
                    // constructors with other signatures are ignored.
                    if (paramsType.length == 1 && paramsType[0].equals(Parcel.class)) {
                        return (StatisticEvent) constructor.newInstance(source);
                    }
                }
            }catch (Exception e){
                LogUtils.e(LOG_TAG, "createFromParcel e = " + e.toString());
            }
            // Reached when no such constructor exists or anything throws, such as an unknown class
            // name or a failing constructor.
            return null;
        }

        @Override
        public StatisticEvent[] newArray(int size) {
            return new StatisticEvent[size];
        }
    };
    /**
     * 构造函数
     *
     * @param module 统计事件所属模块
     * @param type   统计事件类型
     * @param origin 统计事件发生页面来源
     */
    protected StatisticEvent(String module, String type, String origin, int version) {
        mModule = module;
        mType = type;
        mOrigin = origin;
        mVersion = version;
    }

    /**
     * 构造函数
     *
     * @param parcel 包含统计事件数据的 Parcel
     */
    protected StatisticEvent(Parcel parcel) {
        // Reads module, version, type and origin in that order, after CREATOR has already consumed
        // the class name.
        fromParcel(parcel);
    }

    protected StatisticEvent(JSONObject jsonObject) {
        fromJsonObject(jsonObject);
    }

    protected void fromJsonObject(JSONObject jsonObject) {
        // Missing keys become "" for strings and 0 for the version.
        mModule = jsonObject.optString(KEY_MODULE);
        mVersion = jsonObject.optInt(KEY_VERSION);
        mType = jsonObject.optString(KEY_TYPE);
        mOrigin = jsonObject.optString(KEY_ORIGIN);
    }

    /**
     * 转化为 JSON 对象
     * @return 统计事件转换获取的json对象
     * @throws JSONException
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_MODULE, mModule);
        jsonObject.put(KEY_VERSION, mVersion);
        jsonObject.put(KEY_TYPE, mType);
        jsonObject.put(KEY_ORIGIN, mOrigin);
        return jsonObject;
    }

    /**
     * Returns true only for the four base keys "module", "v", "type" and "origin".
     */
    protected boolean statisticEventKey(String key) {
        return KEY_MODULE.equals(key) || KEY_VERSION.equals(key) || KEY_TYPE.equals(key) || KEY_ORIGIN.equals(key);
    }

    public abstract boolean isComplete();

    /**
     * Does nothing here; subclasses may override it to merge another event's data.
     */
    public void combine(StatisticEvent newEvent) {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing runtime classes means events of different subclasses are never equal, even
        // with identical base fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StatisticEvent that = (StatisticEvent) o;

        // Module, type and origin must be non-null here, or this throws NullPointerException.
        return mModule.equals(that.mModule) && mType.equals(that.mType) &&
                mVersion == that.mVersion && mOrigin.equals(that.mOrigin);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, multiplying by 31 at each step.
        int result = mModule.hashCode();
        result = 31 * result + mType.hashCode();
        result = 31 * result + mVersion;
        result = 31 * result + mOrigin.hashCode();

        return result;
    }

    @Override
    public String toString() {
        return "mModule=" + mModule + " mVersion=" + mVersion + ", mType=" + mType + " mOrigin=" + mOrigin;
    }

    // parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    protected void fromParcel(Parcel in) {
        mModule = in.readString();
        mVersion = in.readInt();
        mType = in.readString();
        mOrigin = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The class name must come first and the field order must match fromParcel, or CREATOR and
        // the subclass constructor read the wrong values.
        parcel.writeString(getClass().getName());
        parcel.writeString(mModule);
        parcel.writeInt(mVersion);
        parcel.writeString(mType);
        parcel.writeString(mOrigin);
    }

    protected String getOrigin() {
        return mOrigin;
    }
}
