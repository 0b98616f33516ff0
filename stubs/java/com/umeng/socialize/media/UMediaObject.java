/*
 * Stand-in for the Umeng social SDK's UMediaObject (SDK not available here): anything that
 * can be shared.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
