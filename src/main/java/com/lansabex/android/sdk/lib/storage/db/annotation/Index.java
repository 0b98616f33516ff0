package com.lansabex.android.sdk.lib.storage.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>索引设置</p>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Index {
	
	/**
	 * 索引名称
	 */
	String name();
	
	/**
	 * 索引字段列表
	 */
	String[] fields();
	
	/**
	 * 是否是唯一索引
	 */
	boolean unique() default false;
}
