/*
 * Stand-in for the native media engine's EffectUUID (the engine is not available here): the
 * ids its effects are addressed by.
 */
package com.lansabex.android.ttpod.media.audiofx;

import java.util.UUID;

public class EffectUUID {

    public static final UUID EFFECT_ID_BASSBOOST = UUID.nameUUIDFromBytes("TTBassBoost".getBytes());
}
