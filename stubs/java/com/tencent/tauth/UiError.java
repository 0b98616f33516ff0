/*
 * Stand-in for the Tencent QQ Connect SDK's UiError (SDK not available here).
 */
package com.tencent.tauth;

public class UiError {

    public String errorDetail;
}
