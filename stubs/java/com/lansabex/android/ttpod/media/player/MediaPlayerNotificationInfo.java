/*
 * Stand-in for the native media engine's MediaPlayerNotificationInfo (the engine is not
 * available here): the extra detail of a player message. The stand-in player sends none.
 */
package com.lansabex.android.ttpod.media.player;

public class MediaPlayerNotificationInfo {
}
