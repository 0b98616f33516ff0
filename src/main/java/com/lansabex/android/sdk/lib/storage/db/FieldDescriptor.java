/*
 * Mutable holder for one column's settings: its index, version, primary-key, unique and
 * auto-increment flags, default value and comment. Each field is filled through its own setter and
 * starts as zero, false or null until set, so a descriptor built from a partly set annotation
 * keeps those defaults.
 */
package com.lansabex.android.sdk.lib.storage.db;

/**
 * Describes one column, as read from a {@link com.lansabex.android.sdk.lib.storage.db.annotation.Field}
 * annotation.
 */
public class FieldDescriptor {
    private int mIndex;
    private int mVersion;
    private boolean mPrimaryKey;
    private boolean mUnique;
    private boolean mAutoIncrement;
    private String mDefaultValue;
    private String mComment;

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public void setPrimaryKey(boolean primaryKey) {
        mPrimaryKey = primaryKey;
    }

    public void setUnique(boolean unique) {
        mUnique = unique;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        mAutoIncrement = autoIncrement;
    }

    public void setDefaultValue(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public void setComment(String comment) {
        mComment = comment;
    }
}
