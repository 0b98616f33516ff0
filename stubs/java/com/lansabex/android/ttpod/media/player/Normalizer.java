/*
 * Stand-in for the native media engine's Normalizer (the engine is not available here).
 * Turns a spectrum of size values into number bins, each the mean magnitude of its share.
 */
package com.lansabex.android.ttpod.media.player;

public class Normalizer {

    public static int normalizeFreqBin(int[] bins, int number, short[] freq, int size) {
        int step = size / number;
        for (int i = 0; i < number; i++) {
            int sum = 0;
            for (int j = i * step; j < (i + 1) * step; j++) {
                sum += Math.abs(freq[j]);
            }
            bins[i] = sum / step;
        }
        return 0;
    }
}
