/*
 * Stand-in for the Umeng social SDK's QZoneShareContent (SDK not available here).
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
