/*
 * Holds one timed lyric line whose text is cut into consecutive regions, each owning a number of
 * characters from mText and a duration. Regions are kept in order and are created lazily on the
 * first addRegion, so every region-based method falls back to the plain sentence behaviour while
 * mArrayRegion is null. calcRegionTextWidth must run before getSeperateWidth, because the width
 * interpolation reads the per-region widths it stores. setDuration trims the region list to fit a
 * shorter sentence, and putRegionByRange copies the regions that cover a character range into
 * another sentence.
 */
package com.lansabex.android.sdk.lyric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrcSentence extends LrcSentence {
    private static final int DEFAULT_REGION_SIZE = 8;
    /**
     * Region character counts are applied to mText in list order, so their running sum must stay
     * within the text length or substring calls throw.
     */
    private ArrayList<TrcTimeRegion> mArrayRegion;

    public TrcSentence() {
    }

    /**
     * Regions are deep-copied so edits to the copy's regions never touch the source sentence's
     * regions.
     */
    public TrcSentence(TrcSentence trcSentence) {
        super(trcSentence);
        mArrayRegion = (ArrayList<TrcTimeRegion>) deepCopy(trcSentence.mArrayRegion);
    }

    /**
     * Clones the list through a Java serialization round trip; returns null for a null list, or
     * when writing or reading fails, e.g. when an element is not Serializable.
     */
    private static <T> List<T> deepCopy(List<T> arrayList) {
        try {
            if (null != arrayList) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                new ObjectOutputStream(byteArrayOutputStream).writeObject(arrayList);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                return (List<T>) new ObjectInputStream(byteArrayInputStream).readObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public TrcSentence(long timeMilli, String sentence, int duration, int width, int height) {
        super(timeMilli, sentence, duration, width, height);
    }

    public ArrayList<TrcTimeRegion> getRegions() {
        return mArrayRegion;
    }

    public void addRegion(TrcTimeRegion timeRegion) {
        if (null == mArrayRegion) {
            mArrayRegion = new ArrayList<TrcTimeRegion>(DEFAULT_REGION_SIZE);
        }
        mArrayRegion.add(timeRegion);
    }

    /**
     * With regions present this is the sum of their durations, which can differ from mDuration.
     */
    public int getRealInnerDuration() {
        return null != mArrayRegion ? getTotalRegionDuration() : mDuration;
    }

    private int getTotalRegionDuration() {
        int duration = 0;
        for (TrcTimeRegion timeRegion : mArrayRegion) {
            duration += timeRegion.getDuration();
        }
        return duration;
    }

    public void addRegion(int countOfChars, int duration) {
        this.addRegion(new TrcTimeRegion(countOfChars, duration));
    }

    @Override
    protected String getOriginalText() {
        // Example: text "abcd" with regions (2 chars, 300) and (2 chars, 500) gives
        // "<300>ab<500>cd".
        if (null != mArrayRegion) {
            final StringBuilder stringBuilder = new StringBuilder(mArrayRegion.size() * 7);
            int charStart = 0;
            for (TrcTimeRegion timeRegion : mArrayRegion) {
                int charEnd = charStart + timeRegion.getCharsCount();
                stringBuilder.append(String.format("<%d>%s", timeRegion.getDuration(), mText.substring(charStart, charEnd)));
                charStart = charEnd;
            }
            return stringBuilder.toString();
        }

        return mText;
    }

    @Override
    public int getSeperateWidth(int time) {
        return null != mArrayRegion ? doGetSeperateWidth(time) : super.getSeperateWidth(time);
    }

    /**
     * Walks regions until the one containing time, adds the widths of all earlier regions, and
     * adds a linear share of that region's width. Example: regions (100 ms, 40 px) and (200 ms, 60
     * px) at time 150 give 40 + 60*50/200 = 55. A time past the last region returns the full
     * width.
     */
    private int doGetSeperateWidth(int time) {
        int totalPreviousTime = 0;
        int totalWidth = 0;
        for (TrcTimeRegion timeRegion : mArrayRegion) {
            int duration = timeRegion.getDuration();
            if (time <= totalPreviousTime + duration) {
                totalWidth += timeRegion.getTextWidth() * (time - totalPreviousTime) / duration;
                break;
            }
            totalPreviousTime += duration;
            totalWidth += timeRegion.getTextWidth();
        }
        return totalWidth;
    }

    /**
     * Needs regions to exist, since the iterator is taken without a null check. charEnd is
     * inclusive here. Returns the copied duration and a flag set to 1 when the range starts on a
     * single trailing space. Example: regions (4 chars, 400) and (4 chars, 800), start 2, length
     * 4: the first adds (2, 200), the second adds (2, 400) and stops, returning {600, 0}.
     */
    public int[] putRegionByRange(TrcSentence destSent, int startInterval, int lengthInterval) {
        final int stopInterval = startInterval + lengthInterval - 1;
        int charStart = 0;
        int totalDuration = 0;
        // duration of the region that ended the range, not yet part of totalDuration
        int curregionDur = 0;
        boolean hasSpaceChar = false;
        Iterator<TrcTimeRegion> it = mArrayRegion.iterator();
        while (it.hasNext()) {
            final TrcTimeRegion timeRegion = it.next();
            final int charCount = timeRegion.getCharsCount();
            final int duration = timeRegion.getDuration();
            // A zero-character region keeps charEnd at charStart, and charStart does not advance
            // past it below.
            final int charEnd = 0 == charCount ? charStart : (charStart + charCount - 1);
            // The whole range sits inside this one region, so its duration is scaled by the
            // fraction of characters taken.
            if (startInterval >= charStart && stopInterval <= charEnd) {
                if (charCount > 0) {
                    curregionDur = duration * lengthInterval / charCount;
                } else {
                    curregionDur = duration;
                }
                destSent.addRegion(lengthInterval, curregionDur);
                break;
            }
            if (startInterval >= charStart && startInterval <= charEnd) {
                final int length = charCount - startInterval + charStart;
                // A lone trailing space at the start is skipped and only reported through the
                // returned flag.
                if (1 == length && mText.charAt(startInterval) == ' ') {
                    hasSpaceChar = true;
                } else {
                    int regionDur = duration;
                    if (startInterval != charStart) {
                        regionDur = duration * length / charCount;
                    }
                    totalDuration += regionDur;
                    destSent.addRegion(length, regionDur);
                }
            } else if (startInterval < charStart && stopInterval >= charStart) {
                if (0 == charCount) {
                    destSent.addRegion(0, duration);
                } else {
                    final int length = stopInterval - charStart + 1;
                    if (length < charCount) {
                        // When exactly one character is left out and it is a space, the full
                        // duration is kept instead of scaling it down.
                        if (charCount - length != 1 || mText.charAt(charEnd) != ' ') {
                            curregionDur = duration * length / charCount;
                        } else {
                            curregionDur = duration;
                        }
                        destSent.addRegion(length, curregionDur);
                        break;
                    }
                    totalDuration += duration;
                    destSent.addRegion(charCount, duration);
                    // The range ends exactly at this region's last character.
                    if (length == charCount) {
                        break;
                    }
                }
            }
            charStart = charEnd + (0 == charCount ? 0 : 1);
        }

        return new int[]{totalDuration + curregionDur, hasSpaceChar ? 1 : 0};
    }

    /**
     * The listener measures each region's own substring, and the width is cached on the region for
     * getSeperateWidth.
     */
    public void calcRegionTextWidth(OnMeasureTextListener listener) {
        if (null != mArrayRegion) {
            int charStart = 0;
            for (final TrcTimeRegion timeRegion : mArrayRegion) {
                int charEnd = charStart + timeRegion.getCharsCount();
                timeRegion.setTextWidth(listener.onMeasureText(mText.substring(charStart, charEnd)));
                charStart = charEnd;
            }
        }
    }

    @Override
    public void setDuration(final int duration) {
        super.setDuration(duration);
        // Finds the first region whose cumulative end passes the new duration. Example: regions of
        // 300 each and a duration of 700 pass at index 2, which then gets 700 - 600 = 100.
        if (null != mArrayRegion && !mArrayRegion.isEmpty()) {
            final int regionCount = mArrayRegion.size();
            int previousUsedTime = 0;
            TrcTimeRegion timeRegion;
            for (int regionIndex = 0; regionIndex < regionCount; ++regionIndex) {
                timeRegion = mArrayRegion.get(regionIndex);
                previousUsedTime += timeRegion.getDuration();
                if (previousUsedTime > mDuration) {
                    fixDurationTimeNotEnough(regionIndex, mDuration - (previousUsedTime - timeRegion.getDuration()));
                    return;
                }
            }
        }
    }

    /**
     * Removes regions from the end back to fromRegionIndex, so removals never shift indices still
     * to be visited. It then appends one region that keeps their total characters and width but
     * only the remaining time.
     */
    private void fixDurationTimeNotEnough(final int fromRegionIndex, final int curRegionDuration) {
        TrcTimeRegion timeRegion;
        int fixRegionTextWidth = 0;
        int fixRegionCharCount = 0;
        for (int index = mArrayRegion.size() - 1; index >= fromRegionIndex; --index) {
            timeRegion = mArrayRegion.get(index);
            fixRegionTextWidth += timeRegion.getTextWidth();
            fixRegionCharCount += timeRegion.getCharsCount();
            mArrayRegion.remove(index);
        }
        TrcTimeRegion fixRegion = new TrcTimeRegion(fixRegionCharCount, curRegionDuration);
        fixRegion.setTextWidth(fixRegionTextWidth);
        mArrayRegion.add(fixRegion);
    }
}
