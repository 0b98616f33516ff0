/*
 * Feeds one emoji page, as built by EmoticonConversionUtil, to a grid with one ImageView per cell.
 * getView tells cells apart by their data: the delete entry by its drawable id, blank padding by
 * its empty character, and a real emoji by everything else. A real emoji's ChatEmoji is set as the
 * tag of its ImageView.
 */
package com.elvavik.android.emoticons;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvavik.android.R;

import java.util.List;

/**
 * Emoji表情 GridView Adapter
 */
public class EmoticonsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Read once in the constructor, so items later added to or removed from the list do not change
     * getCount.
     */
    private int count = 0;

    private List<ChatEmoji> emoticons;

    public EmoticonsAdapter(Context context, List<ChatEmoji> emoticons) {
        inflater = LayoutInflater.from(context);
        this.emoticons = emoticons;
        count = emoticons.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return emoticons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatEmoji emoji = emoticons.get(position);
        ImageView iv_face = null;
		// A recycled row keeps its ImageView in its tag, which spares another findViewById call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.musiccircle_emoticons_item,
					null);
			iv_face = (ImageView) convertView.findViewById(R.id.item_iv_face);
			convertView.setTag(iv_face);
		} else {
			iv_face = (ImageView) convertView.getTag();
		}
		// This test must run before the empty-character test, because the delete entry also has no
		// character.
		if (emoji.getId() == (R.drawable.xml_musiccircle_emoticons_delete)) {
			convertView.setBackgroundDrawable(null);
			iv_face.setImageResource(emoji.getId());
		} else if (TextUtils.isEmpty(emoji.getmCharacter())) {
			convertView.setBackgroundDrawable(null);
			// Clearing the image keeps a recycled cell from still showing its earlier emoji.
			iv_face.setImageDrawable(null);
		} else {
			iv_face.setTag(emoji);
			iv_face.setImageResource(emoji.getId());
		}
		return convertView;
    }

}
