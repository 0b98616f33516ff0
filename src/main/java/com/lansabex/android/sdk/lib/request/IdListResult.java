/*
 * A paged list result whose "data" entries are Long ids.
 */
package com.lansabex.android.sdk.lib.request;

public class IdListResult extends ExtraDataListResult<Long> {
}
