/*
 * Stand-in for the Umeng social SDK's StatusCode (SDK not available here).
 */
package com.umeng.socialize.bean;

public class StatusCode {

    public static final int ST_CODE_SUCCESSED = 200;
}
