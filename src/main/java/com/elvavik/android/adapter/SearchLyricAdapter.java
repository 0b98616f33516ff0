/*
 * Lists lyric search results as single text rows, each showing artist and title joined by a dash.
 * " TRC" is appended when the entry's trc field is "1". Results only accumulate through
 * setLrclist; nothing here clears them.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.LyricEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchLyricAdapter extends BaseAdapter {
    private Context                 context  = null;
    private ArrayList<LyricEntity> lyrics = new ArrayList<LyricEntity>();

    public SearchLyricAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        LyricEntity entity = lyrics.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_pop_play_search_wordfigure_item, null);
        }
        // A null entry leaves the row's text as it was from recycling, though the tag is still set
        // to null below.
        if (entity != null) {            
            TextView pop_play_search_wordfigure_tx = (TextView)convertView.findViewById(R.id.pop_play_item);
            // For artist A and title B the text is "A-B", or "A-B TRC" when trc is "1".
            if (entity.getTrc().equals("1")) {
            	pop_play_search_wordfigure_tx.setText(new StringBuilder().append(entity.getArtist()).append("-").append(entity.getTitle()).append(" ").append("TRC"));
			} else {
				pop_play_search_wordfigure_tx.setText(new StringBuilder().append(entity.getArtist()).append("-").append(entity.getTitle()));
			}
        	
        }
        // The entity is kept as the row tag so a click handler can read the chosen lyric.
        convertView.setTag(entity);
        return convertView;
    }

    @Override
    public int getCount () {

        return lyrics.size();
    }

    @Override
    public Object getItem (int position) {
        return lyrics.get(position);
    }

    @Override
    public long getItemId (int position) {       
        return position;
    }

    /**
     * Appends to the current results rather than replacing them; null or empty input changes
     * nothing and skips the refresh.
     */
    public void setLrclist (List<LyricEntity> lrc) {
        if (lrc != null && lrc.size() > 0) {
            lyrics.addAll(lrc);
            notifyDataSetChanged();
        }
    }
   
    
}
