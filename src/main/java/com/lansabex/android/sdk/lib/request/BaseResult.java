/*
 * Gson fills mCode and mMessage from "code" and "msg", and isSuccess compares the code with
 * CODE_SUCCESS.
 */
package com.lansabex.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The envelope of a response: {"code":1,"msg":"…"}; code 1 means success.
 */
public class BaseResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int CODE_SUCCESS = 1;

    @SerializedName("code")
    protected int mCode;

    @SerializedName("msg")
    protected String mMessage;

    /**
     * Leaves the code at 0, which isSuccess treats as a failure until a code is set.
     */
    public BaseResult() {
    }

    public BaseResult(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public boolean isSuccess() {
        // Any code other than 1 counts as a failure, including 0 and negative codes.
        return mCode == CODE_SUCCESS;
    }
}
