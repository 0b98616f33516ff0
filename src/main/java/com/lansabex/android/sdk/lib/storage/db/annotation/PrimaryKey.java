/*
 * Runtime annotation naming the fields that make up a primary key; empty by default.
 */
package com.lansabex.android.sdk.lib.storage.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
/**
 * 主键定义
 */
public @interface PrimaryKey {
	
	String[] fields() default {};

}
