/*
 * Marks a class as an entity visible at runtime, with an optional table name, a primary-key
 * definition and index definitions, each defaulting when omitted.
 */
package com.lansabex.android.sdk.lib.storage.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/**
 * 实体类标记
 */
public @interface Entity {
	
	/**
	 * 指定表名 
	 */
	String table() default "";
	
	/**
	 * 主键字段设置
	 */
	PrimaryKey primaryKey() default @PrimaryKey;
	
	/**
	 * 索引设置
	 */
	Index[] indexes() default {};
	
}
