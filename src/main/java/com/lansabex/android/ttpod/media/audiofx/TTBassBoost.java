/*
 * Controls a bass boost audio effect through TTAudioEffect's static parameter calls, passing
 * strength as parameter key 1 of the bass boost effect id.
 */
package com.lansabex.android.ttpod.media.audiofx;

public class TTBassBoost extends TTAudioEffect {

    public TTBassBoost() {
        super(EffectUUID.EFFECT_ID_BASSBOOST);
    }

    public boolean getStrengthSupported() {
        return true;
    }

    public void setStrength(short strength) {
        int[] paramKeys = {1};
        short[] paramValues = {strength};
        TTAudioEffect.setEffectParams(EffectUUID.EFFECT_ID_BASSBOOST, paramKeys, paramValues);
    }

    /**
     * Reads parameter key 1 back into a one-element array filled by getEffectParams.
     */
    public short getRoundedStrength() {
        int[] paramKeys = {1};
        short[] paramValues = new short[1];
        TTAudioEffect.getEffectParams(EffectUUID.EFFECT_ID_BASSBOOST, paramKeys, paramValues);
        return paramValues[0];
    }

}
