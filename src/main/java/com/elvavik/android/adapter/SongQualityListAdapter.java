/*
 * Lists the audio quality choices for a song as text rows, each combining the choice's description
 * with its size in parentheses. Choices are only appended through setAuditionlist and are never
 * cleared here.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.SongQualityListResult;

import java.util.ArrayList;
import java.util.List;

public class SongQualityListAdapter extends BaseAdapter {
    private Context                 context  = null;
    private ArrayList<SongQualityListResult.Audition> auditions = new ArrayList<SongQualityListResult.Audition>();

    public SongQualityListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        SongQualityListResult.Audition auditionEntity = auditions.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_pop_play_search_wordfigure_item, null);
        }
        // For description "HQ" and size "5M" the row reads "HQ (5M)"; a null entry leaves the
        // recycled text unchanged.
        if (auditionEntity != null) {            
            TextView pop_play_search_wordfigure_tx = (TextView)convertView.findViewById(R.id.pop_play_item);
            pop_play_search_wordfigure_tx.setText( new StringBuilder().append(auditionEntity.type_description).append(" (").append(auditionEntity.size).append(")")
                    );
        }
        // The audition is stored as the row tag so a click handler can read the picked quality.
        convertView.setTag(auditionEntity);
        return convertView;
    }

    @Override
    public int getCount () {

        return auditions.size();
    }

    @Override
    public Object getItem (int position) {
        return auditions.get(position);
    }

    @Override
    public long getItemId (int position) {       
        return position;
    }

    public void setAuditionlist (List<SongQualityListResult.Audition> auditionlist) {
        // Null or empty input is ignored and skips the refresh; otherwise the choices are added
        // after any already held.
        if (auditionlist != null && auditionlist.size() > 0) {
            auditions.addAll(auditionlist);
            notifyDataSetChanged();
        }
    }
    
    
    
}
