/*
 * Adds no fields or behavior beyond BaseResult and declares only a serialVersionUID.
 */
package com.elvavik.android.entity;

public class PushPayLoadResult extends BaseResult {
	private static final long serialVersionUID = 1L;
}
