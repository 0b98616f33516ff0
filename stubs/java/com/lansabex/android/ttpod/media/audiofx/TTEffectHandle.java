/*
 * Stand-in for the native media engine's TTEffectHandle (the engine is not available here):
 * the effect chain of the player. It keeps the settings it is given; the platform player
 * plays without them.
 */
package com.lansabex.android.ttpod.media.audiofx;

public class TTEffectHandle {

    private boolean mEqualizerEnabled;
    private TTEqualizer.Settings mEqualizer;
    private boolean mBassBoostEnabled;
    private int mBassBoost;
    private boolean mTrebleBoostEnabled;
    private int mTrebleBoost;
    private boolean mVirtualizerEnabled;
    private int mVirtualizer;
    private boolean mBoostLimitEnabled;

    /**
     * Starts the effect chain afresh on a new stream: the engine clears its state for the old
     * stream and keeps the settings it was handed. No engine runs here, so nothing is cleared.
     */
    public void reset() {
    }

    public void setEqualizerEnabled(boolean enabled) {
        mEqualizerEnabled = enabled;
    }

    public void setEqualizer(TTEqualizer.Settings settings) {
        mEqualizer = settings;
    }

    public void setBassBoostEnabled(boolean enabled) {
        mBassBoostEnabled = enabled;
    }

    public void setBassBoost(int strength) {
        mBassBoost = strength;
    }

    public void setTrebleBoostEnabled(boolean enabled) {
        mTrebleBoostEnabled = enabled;
    }

    public void setTrebleBoost(int strength) {
        mTrebleBoost = strength;
    }

    public void setVirtualizerEnabled(boolean enabled) {
        mVirtualizerEnabled = enabled;
    }

    public void setVirtualizer(int strength) {
        mVirtualizer = strength;
    }

    public void setBoostLimitEnabled(boolean enabled) {
        mBoostLimitEnabled = enabled;
    }
}
