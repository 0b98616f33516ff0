/*
 * Turns bracketed tokens in chat text into inline emoji images and builds the paged data for an
 * emoji picker. One shared instance loads "emoticons.data" from assets once: each line maps a
 * token to a drawable name, and the drawables that resolve become ChatEmoji entries cut into
 * pages. getExpressionString loads that table on demand, then finds each token in the text and
 * covers it with an ImageSpan built from a scaled bitmap. addFace wraps a whole string in a single
 * image instead.
 */
package com.elvavik.android.emoticons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.elvavik.android.R;
import com.elvavik.android.controller.BitmapPool;
import com.elvavik.android.utils.DensityUtil;
import com.elvavik.android.utils.ImageUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**<p>Title: EmoticonConversionUtil.java</p>
 * <p>Description: 表情转换工具类</p>
 */
public final class EmoticonConversionUtil {
    /**
     * 包含表情的正则表达式
     */
    private static final String EMOTICON_REGEX = "\\[[^\\]]+\\]";

    /**
     * Created lazily by getInstace and kept for the process lifetime, together with the loaded
     * tables.
     */
    static private EmoticonConversionUtil instance = null;

    /**一页表情数，每页另加一个“delete”按钮 */
    private static final int PAGE_SIZE = 27;
    /**此表情板表情的尺寸*/
    private int emojiSize;
    /**输入框中表情的大小:25dp*/
    private static final int EMOJI_SIZE_DP = 25; // 25dp
    /**收发表情包的大小*/
    private static final int TEXT_EMOJI_SIZE_DP = 25;
    /**表情板的大小240dp*/
    private static final int PANEL_SIZE_DP = 240;
    
    /**
     * Token from the second field of a data line mapped to the drawable name without its
     * extension; a repeated token keeps the later line's value.
     */
    private HashMap<String, String> characterToResource = new HashMap<String, String>();
    
    /**
     * Holds only entries whose drawable resolved; a non-empty list marks the table as loaded.
     */
    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
    
    /**
     * Every page holds 28 items: 27 emoji or blank slots, then the delete entry.
     */
    private List<List<ChatEmoji>> emojiPages = new ArrayList<List<ChatEmoji>>();
    
    /**
     * Returns the internal list itself, which stays empty until getFileText has run.
     */
    public List<List<ChatEmoji>> getEmojiList() {
        return emojiPages;
    }

    private EmoticonConversionUtil() {
    }
    
    public static EmoticonConversionUtil getInstace() {
        if (instance == null) {
            instance = new EmoticonConversionUtil();
        }
        return instance;
    }
	
    /**
          * 将text转换成带有表情的的字符串
     * @param context 调用处的实例
     * @param text   需要增加表情的字符串
     * @param size 表情的尺寸
     * @return 带有表情的字符串
     */
    public SpannableString getExpressionString(Context context, CharSequence text
    		, int size, int imageSizeMax, int align) {
    	// 加载表情数据
    	getFileText(context);
		// A SpannableString argument gets its spans added in place and is returned itself; any
		// other text is copied, and null or empty text returns null.
		SpannableString spannableString;
		if (text instanceof SpannableString) {
			spannableString = (SpannableString) text;
		} else {
			if (text == null || text.length() <= 0) {
				return null;
			}
			spannableString = new SpannableString(text);
		}

        // 将所有的[表情]匹配出来
		Pattern sinaPattern = Pattern.compile(EMOTICON_REGEX, Pattern.CASE_INSENSITIVE);
        // Any Throwable is only printed, and spans added before the failure stay on the returned
        // string.
        try {
			addEmoticonSpans(context, spannableString, sinaPattern, 0, size, imageSizeMax, align);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return spannableString;
    }
    
    /**
     * 给字符添加img
     * @param context
     * @param resId
     * @param str
     * @param size
     * @return
     */
    public SpannableString addFace(Context context,int resId,String str, int size) {
        // The span covers all of str, so str serves as the text behind one image scaled to size by
        // size pixels.
        if (TextUtils.isEmpty(str)) return null;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resId);
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        bitmap.setDensity(DensityUtil.getDensityDPI(context));
        ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BOTTOM);
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(imageSpan, 0, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    
    public SpannableString addFace(Context context,Bitmap bitmap, String str, int size) {
        if (TextUtils.isEmpty(str)) return null;
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        bitmap.setDensity(DensityUtil.getDensityDPI(context));
        ImageSpan imageSpan = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BOTTOM);
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(imageSpan, 0, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    
    /**
     * @param context  调用处的实例
     * @param sinaPattern  正则
     * @param size  大小
     * @param start  起始位置
     */
    private void addEmoticonSpans(Context context, SpannableString spannableString, Pattern sinaPattern, int start, int size,
    		int imageSizeMax, int align) throws Exception {
        // The regex matches "[", one or more characters other than "]", then "]": in "hi [smile]!"
        // it finds "[smile]", while "[]" is not matched.
        Matcher matcher = sinaPattern.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            if (matcher.start() < start) {
                continue;
            }
            // Tokens missing from the table stay as plain text.
            String emoticonResource = characterToResource.get(key);
            if (TextUtils.isEmpty(emoticonResource)) {
            	continue;
            }
            int resId = context.getResources().getIdentifier(emoticonResource,
                    "drawable", context.getPackageName());
            if (resId != 0) {
            	Bitmap bitmap = BitmapPool.loadBestBitmap(context.getResources(), resId);
            	// With size 40 and imageSizeMax 60 the icon is scaled with (60, 60, 20); otherwise
            	// it is scaled with (size, size, 0).
            	if (imageSizeMax > size) {
            		bitmap = ImageUtil.scaleEmojiIconForTextView(bitmap, imageSizeMax, imageSizeMax, imageSizeMax - size);
            	} else {
            		bitmap = ImageUtil.scaleEmojiIconForTextView(bitmap, size, size, 0);
            	}
            	bitmap.setDensity(DensityUtil.getDensityDPI(context));
            	
            	ImageSpan imageSpan = null;
            	imageSpan = new ImageSpan(context, bitmap, align);
                
                // The span covers the token exactly: "[smile]" found at index 3 spans 3 to 10, and
                // INCLUSIVE_EXCLUSIVE lets text typed at index 3 join it.
                int start2 = matcher.start();
                int end = start2 + key.length();
                spannableString.setSpan(imageSpan, start2, end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    /**
     * If no drawable resolves, emojis stays empty and the asset is read again on every call.
     * emojiSize is 25dp in pixels, for example 50 at density 2.0.
     */
    public void getFileText(Context context) { 
    	if (emojis.size() > 0) {
			return;
    	}
        // 计算此表情板表情尺寸
        emojiSize = (int) (EMOJI_SIZE_DP * context.getResources()
                .getDisplayMetrics().density);
        
        List<String> list = getEmojiFile(context);
        loadEmoticons(list, context);
    }

	private void loadEmoticons(List<String> list, Context context) {
		// A null list, from a failed asset read, leaves all tables empty.
		if(list != null){
			try {
				// A line without "," or without "." throws, and the catch below then drops the
				// remaining lines and builds no pages.
				for (String str: list) {
				    /*
				     	* ②使用 "," 作分隔符分割字符串
				     	* 第一个为 Drawable 的 Name
				     	* 第二个为 Emoji 对应添加 Emoji 的码点
					*/
					String[] strArr = str.split(",");

					/*
				      	* ③获取 Drawable 的Name
				     	* 如 strArr[0] = e415.png
				     	* 获取其前面的点前的字符串作为资源名称
					*/
					String emoticonResource = strArr[0].substring(0, strArr[0].lastIndexOf("."));
					// The token is mapped even when its drawable is missing; such tokens are
					// skipped later because getIdentifier returns 0.
					characterToResource.put(strArr[1], emoticonResource);
					int resId = context.getResources().getIdentifier(emoticonResource,
					        "drawable", context.getPackageName());

					if(resId != 0){
					    ChatEmoji emoji = new ChatEmoji();
						emoji.setId(resId);
						emoji.setmCharacter(strArr[1]);
						emoji.setmFaceName(emoticonResource);
						emojis.add(emoji);
					}
				}
						
				// For example 60 emojis give ceil(60 / 27.0) = 3 pages holding 27, 27 and 6
				// emojis.
				int totalPages = (int) Math.ceil(emojis.size() / (PAGE_SIZE * 1.0f));
	            for (int i = 0; i < totalPages; i++) {
	            	emojiPages.add(getEmojiPage(i));
	            }

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	 /**
     * 获取某一页的Emoji表情
     *
     * @param page 当前页
     * @return  获得一个列表，其中最后一个为"delete"，其他为Emoji表情
     */
    private List<ChatEmoji> getEmojiPage(int page) {
        // For page 2 of 60 emojis, startIndex is 54 and endIndex is clamped from 81 to 60, giving
        // 6 emojis.
        int startIndex = page * PAGE_SIZE;
        int endIndex = startIndex + PAGE_SIZE;

        if (endIndex > emojis.size()) {
            endIndex = emojis.size();
        }
        // 设定下表情
        List<ChatEmoji> list = new ArrayList<ChatEmoji>();
        list.addAll(emojis.subList(startIndex, endIndex));
        // Padding entries have no character and id 0, which the adapter draws as empty cells.
        if (list.size() < PAGE_SIZE) {
            for (int i = list.size(); i < PAGE_SIZE; i++) {
                // 空白表情
                ChatEmoji obj = new ChatEmoji();
                list.add(obj);
            }
        }
        // After padding the list has exactly 27 items, so every page gets the delete entry at
        // index 27.
        if (list.size() == PAGE_SIZE) {
        	 ChatEmoji delEmoji = new ChatEmoji();
        	 delEmoji.setId(R.drawable.xml_musiccircle_emoticons_delete);
             list.add(delEmoji);
        }
        return list;
    }
    
	/**
	 * Returns the asset's lines decoded as UTF-8; an empty file gives an empty list, and an
	 * IOException, including a missing asset, gives null.
	 */
	public static List<String> getEmojiFile(Context mContext) {
		/*
		* ①从 assets 中读取 emoticons.data 文件
		* 获得一个 InputStream 句柄
		*/
		List<String> list = null;
		InputStream in = null;
		try {
			list = new ArrayList<String>();
			in = mContext.getResources().getAssets().open("emoticons.data");
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

			String str = null;
			// 逐行读取，每行为一条表情记录
			do{
				str = br.readLine();
				if (str != null) {
					list.add(str);
				}
			}while(str != null);
		} catch (IOException e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

}
