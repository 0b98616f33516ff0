/*
 * Lets an object report its own size as an int.
 */
package com.elvavik.android.cache;

public interface ISizeOfObject {
	int getSize();
}
