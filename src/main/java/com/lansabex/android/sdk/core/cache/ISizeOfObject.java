package com.lansabex.android.sdk.core.cache;

/**
 * Implemented by objects that report their own size in bytes, so a cache can weigh them.
 */
public interface ISizeOfObject {
	/**
	 * 获取对象占用大小
	 * @return 大小(字节)
	 */
	public int getSize() ;
}
