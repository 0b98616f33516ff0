/*
 * Equalizer presets: Settings keeps a name and one level per band, and can be written to and read
 * back from a "key=value;..." string. The constructors either take the parts directly or parse
 * that string. toString writes the same format.
 */
package com.lansabex.android.ttpod.media.audiofx;

public class TTEqualizer {

    /**
     * A named set of band levels. toString gives the text that the String constructor reads back,
     * e.g. "TTEqualizer;name=Pop;numBands=2;band1Level=300;band2Level=-100".
     */
    public static class Settings {
        private String name = "";
        private short numBands;
        private short[] bandLevels = new short[0];

        public Settings(String name, short numBands, short[] bandLevels) {
            this.name = name;
            this.numBands = numBands;
            this.bandLevels = bandLevels;
        }

        public Settings(String settings) {
            // Splits the text into fields on ';'. The keys may come in any order, except that
            // numBands has to come before the band levels, because it allocates the array they are
            // written into.
            for (String field : settings.split(";")) {
                int separator = field.indexOf('=');
                // Fields without '=', such as the leading "TTEqualizer", are skipped.
                if (separator < 0) {
                    continue;
                }
                String key = field.substring(0, separator);
                String value = field.substring(separator + 1);
                if ("name".equals(key)) {
                    name = value;
                } else if ("numBands".equals(key)) {
                    numBands = Short.parseShort(value);
                    bandLevels = new short[numBands];
                } else if (key.startsWith("band") && key.endsWith("Level")) {
                    // Band numbers are 1-based. For example, "band2Level" gives substring(4, 6) =
                    // "2", which is index 1.
                    bandLevels[Integer.parseInt(key.substring(4, key.length() - 5)) - 1] = Short.parseShort(value);
                }
            }
        }

        public String getName() {
            return name;
        }

        public short[] getBandLevels() {
            return bandLevels;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("TTEqualizer;name=").append(name).append(";numBands=").append(numBands);
            // Writes numBands levels, so bandLevels must hold at least that many.
            for (int i = 0; i < numBands; i++) {
                builder.append(";band").append(i + 1).append("Level=").append(bandLevels[i]);
            }
            return builder.toString();
        }
    }
}
