package com.elvavik.android.setting;

/**
 * 
 * 屏类型
 * <p>
 */
public enum ScreenType {
    /** 高清屏 */
    HSCREEN,
    /** 中等屏 */
    MSCREEN,
    /** 低清屏 */
    LSCREEN;
}
