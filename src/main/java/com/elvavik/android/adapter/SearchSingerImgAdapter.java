/*
 * Lists one singer's pictures as numbered text rows such as "artist-写真1", reading the artist from
 * the held singer info. setSingerImgEntity swaps in a new singer and reloads the pictures from its
 * list, while setLrclist only appends. In debug mode each row also shows the picture id.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikBaseData;
import com.elvavik.android.entity.SingerImgListEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchSingerImgAdapter extends BaseAdapter {
    private Context                 context  = null;
    /**
     * Source of the artist name; rows get no text while it is null.
     */
    private SingerImgListEntity singerInfo = null;
    private ArrayList<SingerImgListEntity.SingerImgEntity> images = new ArrayList<SingerImgListEntity.SingerImgEntity>();

    public SearchSingerImgAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        // Numbering starts at 1, so position 0 is labelled 写真1.
        int positionCount = position + 1;
        SingerImgListEntity.SingerImgEntity entity = images.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_pop_play_search_wordfigure_item, null);
        }
        // Both the picture and the singer info must be present; otherwise the recycled row keeps
        // its previous text.
        if (entity != null && singerInfo!=null) {
            TextView pop_play_search_wordfigure_tx = (TextView)convertView.findViewById(R.id.pop_play_item);
            // With debug messages on, the picture id is added in parentheses, e.g. picture 2 with
            // id 77 gives "artist-写真2(77)".
            if (ElvaVikBaseData.mShowDebugMessage) {
                pop_play_search_wordfigure_tx.setText(new StringBuilder().append(singerInfo.getArtist()).append("-")
                        .append("写真").append(positionCount).append("(").append(entity.id).append(")")
                        );    
            } else {
                pop_play_search_wordfigure_tx.setText(new StringBuilder().append(singerInfo.getArtist()).append("-")
                        .append("写真").append(positionCount)
                        );
            }
      
            
            
           
        }
        convertView.setTag(entity);
        return convertView;
    }

    @Override
    public int getCount () {

        return images.size();
    }

    @Override
    public Object getItem (int position) {
        return images.get(position);
    }

    @Override
    public long getItemId (int position) {       
        return position;
    }

    /**
     * Appends to the held pictures; null or empty input changes nothing and skips the refresh.
     */
    public void setLrclist (List<SingerImgListEntity.SingerImgEntity> imageList) {
        if (imageList != null && imageList.size() > 0) {
            images.addAll(imageList);
            notifyDataSetChanged();
        }
    }

    public void setSingerImgEntity(SingerImgListEntity entity) {
        // A new singer's pictures replace any already held.
        this.singerInfo = entity;
        images.clear();
        if (singerInfo!=null) {
            setLrclist(singerInfo.getPicList());
        }
        // This notify runs even when the new entity is null, so the list is shown empty in that
        // case.
        notifyDataSetChanged();
    }
    
}
