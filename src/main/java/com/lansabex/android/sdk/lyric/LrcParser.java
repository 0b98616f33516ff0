/*
 * Parses LRC text line by line into an LrcLyric. Each bracketed tag on a line is either a metadata
 * tag written into the lyric's LyricInfo or a time tag. Consecutive time tags are collected, and
 * each becomes its own sentence carrying the text that follows them. onFillSentenceDuration then
 * gives each sentence the gap to the next one, and the last sentence the time left until the
 * lyric's total time, with a minimum of 1.
 */
package com.lansabex.android.sdk.lyric;

import com.lansabex.android.sdk.lib.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcParser extends LyricParser {

    /** 匹配模式: [xx:xx:xx],[fd:值]格式 */
    private static final Pattern PATTERN = Pattern.compile("\\[(.+?)\\]");

    @Override
    protected Lyric onCreateLyricInstance(String filePath) {
        return new LrcLyric(filePath);
    }
    
    @Override
    protected void onParseLine(Lyric lyric, String line) {
        final LrcLyric lrcLyric = (LrcLyric) lyric;
        int beginIndex = 0;
        ArrayList<Long> listTimeStamp = new ArrayList<Long>();
        ArrayList<LrcSentence> sentences = lrcLyric.getSentences();
        Matcher matcher = PATTERN.matcher(line);
        while (matcher.find()) {
            // Text between tags flushes the pending time tags only when it is non-empty. So
            // "[00:10.00][00:20.00]Hi" gives two sentences "Hi", while "[00:10.00]A[00:20.00]B"
            // gives "A" and then "B".
            if (!listTimeStamp.isEmpty()) {
                String strLyric = line.substring(beginIndex, matcher.start()).trim();
                if (strLyric.length() > 0) {
                    parseSentencesToArray(sentences, listTimeStamp, strLyric);
                    listTimeStamp.clear();
                }
            }
            
            String strField = matcher.group(1);    // 方括号内的内容
            // Metadata tags are consumed first. Anything else is tried as a time tag, and a tag
            // that fails to parse is dropped without producing a sentence.
            if (!parseIDTag(lrcLyric.getInfo(), strField)) {
                long millSec = DateTimeUtils.parseTimeTag(strField);
                if (millSec != Long.MIN_VALUE) {
                    listTimeStamp.add(millSec);
                }
            }
            beginIndex = matcher.end();
        }
        
        // Text after the last tag may be empty, so a line of only time tags still yields sentences
        // with empty text.
        if (!listTimeStamp.isEmpty()) {
            final String strLyric = line.substring(beginIndex).trim();
            parseSentencesToArray(sentences, listTimeStamp, strLyric);
        }
    }

    /**
     * 解析标签
     * 
     * @param result
     *            待解析字符
     * @return 如果 result 为歌词信息(ti,ar,al,by,offset,total)或不含':'返回true,否则返回false
     */
    private boolean parseIDTag(LyricInfo lyricInfo, String result) {
        // Also true when there is no colon after the first character, so such tags are neither
        // stored nor read as time tags.
        boolean lResult = true; // 默认result为IDtag

        // 根据result判断是"[fd:值]"还是"[mm:ss.ms]"
        int nPos = result.indexOf(":");

        if (nPos > 0) // [ar:ss sss]
        {
            String strKeyName = result.substring(0, nPos).trim();// "ar"
            String strKeyValue = result.substring(nPos + 1).trim();// "ss sss"

            if (strKeyName.equalsIgnoreCase("ti")) // 歌名
            {
                lyricInfo.setTitle(strKeyValue);
            } else if (strKeyName.equalsIgnoreCase("ar")) // 歌手名
            {
                lyricInfo.setArtist(strKeyValue);
            } else if (strKeyName.equalsIgnoreCase("al")) // 专辑名
            {
                lyricInfo.setAlbum(strKeyValue);
            } else if (strKeyName.equalsIgnoreCase("by")) // 歌词制作人
            {
                lyricInfo.setAuthor(strKeyValue);
            } else if (strKeyName.equalsIgnoreCase("offset")) // 偏移量
            {
                try {
                    // A valid offset sets both the original and current offset; a bad number is
                    // only logged, and the tag still counts as metadata.
                    long offset = Long.parseLong(strKeyValue);
                    lyricInfo.setOriginalOffset(offset);
                    lyricInfo.setCurrentOffset(offset);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (strKeyName.equalsIgnoreCase("total")) { // 毫秒数总时间
                try {
                    // Negative totals are clamped to 0.
                    long total = Math.max(0, Long.parseLong(strKeyValue));
                    lyricInfo.setTotalTime(total);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                lResult = false;
            }
        }
        return lResult;
    }

    /**
     * 按照时间戳数组，解析Sentence对象数组插入到数组的尾部<br>
     * 用于解析一个歌词行 可能遇见多时间戳但只用一个歌词的情况<br>
     * 例如:[00:12:33.77][00:18:77]决心已下！
     * 
     * @param listStamps
     *            时间戳数组
     * @param text
     *            歌词
     */
    private void parseSentencesToArray(final ArrayList<LrcSentence> sentences,
            final ArrayList<Long> listStamps, final String text) {
        for (Long timeStamp : listStamps) {
            final LrcSentence sentence = parseSentence(timeStamp, text);
            sentences.add(sentence);
        }
    }

    /** 根据时间戳创建sentence对象 */
    protected LrcSentence parseSentence(long timeStamp, String text) {
        final LrcSentence sentence = new LrcSentence();
        sentence.setTimeStamp(timeStamp);
        sentence.setText(text);
        return sentence;
    }

    @Override
    protected void onFillSentenceDuration(Lyric lyric) {
        LrcLyric lrcLyric = (LrcLyric) lyric;
        final List<LrcSentence> sentences = lrcLyric.getSentences();
        final int sentenceCount = sentences.size();
        final int lastIndex = sentenceCount - 1;
        final LyricInfo lyricInfo = lrcLyric.getInfo();
        for (int i = 0; i <= lastIndex; i++) {
            LrcSentence sentence = sentences.get(i);
            long curStamp = sentence.getTimeStamp();

            // 根据文件文件时间戳操作
            long duration;
            if (i < lastIndex) {
                // 默认根据与下一句的时间差确定持续时间
                long nextStamp = sentences.get(i + 1).getTimeStamp();
                // Stamps of 10000 and 13500 give 3500. Equal or out-of-order stamps give 0 or
                // less, which becomes 1 below.
                duration = (nextStamp - curStamp);
            } else {
                duration = getLastSentenceDuration(sentence, lyric.getTotalTime());
            }
            if (duration <= 0) {
                duration = 1;
            }

            // 设置持续时间
            sentence.setDuration((int) duration);
            sentence.setLyricInfo(lyricInfo);
        }
    }

    /** 计算最后一行歌词的持续时间 */
    protected long getLastSentenceDuration(LrcSentence sentence, long totalTime) {
        final long timestamp = sentence.getTimeStamp();
        // With a total of 200000 and a last stamp of 185000 the result is 15000. For an LrcLyric
        // with no total, getTotalTime() returns the last stamp plus 5000, so this yields 5000.
        return timestamp > totalTime ? 5000 : totalTime - timestamp;
    }

}
