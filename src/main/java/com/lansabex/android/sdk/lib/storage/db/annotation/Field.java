/*
 * Runtime annotation on methods that describes one column: uniqueness, primary key,
 * auto-increment, default value, ordering index and comment. The version element has no default,
 * so every use must set it.
 */
package com.lansabex.android.sdk.lib.storage.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
/**
 * 字段标记
 */
public @interface Field {
	
	/**
	 * 是否是唯一字段
	 */
	boolean unique() default false;
	
	/**
	 * 是否是主键
	 */
	boolean primaryKey() default false;
	
	/**
	 * 默认值
	 */
	String defaultValue() default "";
	
	/**
	 * 顺序
	 */
	int index() default 0;
	
	/**
	 * 版本号
	 */
	int version();
	
	/**
	 * 是否自动增长
	 */
	boolean autoIncrement() default false;
	
	/**
	 * 描述
	 */
	String comment() default "";
}
