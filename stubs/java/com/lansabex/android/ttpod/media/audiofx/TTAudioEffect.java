/*
 * Stand-in for the native media engine's TTAudioEffect (the engine is not available here).
 * Effect parameters are kept per effect id, so getEffectParams reads back what
 * setEffectParams stored; keys never set leave their value untouched.
 */
package com.lansabex.android.ttpod.media.audiofx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class TTAudioEffect {

    private static final Map<UUID, Map<Integer, Short>> sEffectParams = new HashMap<UUID, Map<Integer, Short>>();

    private final UUID mEffectId;

    protected TTAudioEffect(UUID effectId) {
        mEffectId = effectId;
    }

    public static synchronized void setEffectParams(UUID effectId, int[] keys, short[] values) {
        Map<Integer, Short> params = sEffectParams.get(effectId);
        if (params == null) {
            params = new HashMap<Integer, Short>();
            sEffectParams.put(effectId, params);
        }
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], values[i]);
        }
    }

    public static synchronized void getEffectParams(UUID effectId, int[] keys, short[] values) {
        Map<Integer, Short> params = sEffectParams.get(effectId);
        for (int i = 0; params != null && i < keys.length; i++) {
            Short value = params.get(keys[i]);
            if (value != null) {
                values[i] = value;
            }
        }
    }
}
