/*
 * Emoticon input panel. init loads the emoticon pages from EmoticonConversionUtil, builds one
 * seven-column GridView per page and adds them as pages of a ViewPager that fills this layout.
 * This view is the click listener of every grid. onItemClick edits the EditText given to
 * setInputEditText, so that must be set before the first tap.
 */
package com.elvavik.android.emoticons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elvavik.android.R;
import com.elvavik.android.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板: swipeable pages of emoticon grids. A tap puts the emoticon into the input at the
 * cursor; the delete cell removes what is before the cursor (a whole emoticon at once).
 */
public class EmoticonsLayout extends LinearLayout implements AdapterView.OnItemClickListener {
    /**
     * Cells per row in each grid page.
     */
    private static final int COLUMNS = 7;
    /** 输入框中表情的大小:25dp */
    private static final int EMOJI_SIZE_DP = 25;

    /**
     * Null until setInputEditText is called; onItemClick dereferences it without a check.
     */
    private EditText inputEditText;

    public EmoticonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInputEditText(EditText editText) {
        inputEditText = editText;
    }

    /**
     * Builds one grid page per emoticon page; call once, after setInputEditText.
     */
    public void init() {
        EmoticonConversionUtil emoticonUtil = EmoticonConversionUtil.getInstace();
        // Called before getEmojiList is read on the next lines.
        emoticonUtil.getFileText(getContext());
        ArrayList<View> pages = new ArrayList<View>();
        for (List<ChatEmoji> page : emoticonUtil.getEmojiList()) {
            GridView grid = new GridView(getContext());
            grid.setNumColumns(COLUMNS);
            // A transparent selector, so tapped cells show no highlight.
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            grid.setAdapter(new EmoticonsAdapter(getContext(), page));
            grid.setOnItemClickListener(this);
            pages.add(grid);
        }
        ViewPager pager = new ViewPager(getContext());
        pager.setAdapter(new ViewPagerAdapter(pages));
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatEmoji emoji = (ChatEmoji) parent.getItemAtPosition(position);
        Editable text = inputEditText.getText();
        // getSelectionStart can be -1 when the field has no cursor. The delete branch needs cursor
        // > 0, and the insert branch clamps it to 0.
        int cursor = inputEditText.getSelectionStart();
        if (emoji.getId() == R.drawable.xml_musiccircle_emoticons_delete) {
            if (cursor > 0) {
                // Finds an ImageSpan touching the character just before the cursor. If one exists,
                // everything from that span's start to the cursor is deleted, which removes the
                // whole emoticon text; otherwise one character goes. Example: a span over 2..8
                // with the cursor at 8 deletes 2..8; plain text with the cursor at 3 deletes 2..3.
                ImageSpan[] spans = text.getSpans(cursor - 1, cursor, ImageSpan.class);
                text.delete(spans.length > 0 ? text.getSpanStart(spans[0]) : cursor - 1, cursor);
            }
        } else if (!TextUtils.isEmpty(emoji.getmCharacter())) {
            // Converts 25dp to pixels; at density 2.0 this gives 50.
            int size = (int) (EMOJI_SIZE_DP * getResources().getDisplayMetrics().density);
            text.insert(Math.max(cursor, 0), EmoticonConversionUtil.getInstace().addFace(getContext(),
                    emoji.getId(), emoji.getmCharacter(), size));
        }
    }
}
