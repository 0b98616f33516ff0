/*
 * Shows song search results, each row with title, singer, an add button and a play toggle whose
 * state follows the service's trial playback. All list access methods synchronize on the adapter,
 * so additions, clearing and reads do not interleave. addItem and removeAll do not notify the list
 * view.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.TTPodSongEntity;
import com.elvavik.android.service.TTFMService;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.view.CircularSeekBar;

import java.util.ArrayList;
import java.util.List;

public class SongSearchListAdapter extends BaseAdapter {
    public static final String LOG_TAG      = SongSearchListAdapter.class
            .getSimpleName();
    /**
     * Prefix joined with a song id to tag each play toggle, e.g. id 42 gives "songId_42".
     */
    public static final String song_Id_Tag_Prefix = "songId_";
    private Context     	   context;
    private List<TTPodSongEntity> 	   songs    = null;
    
    public SongSearchListAdapter(Context context ){
        this.context = context;
        songs = new ArrayList<TTPodSongEntity>();
    }
    
    /**
     * Adds without calling notifyDataSetChanged, so the view shows the new song only after a
     * notify from elsewhere.
     */
    public synchronized void addItem(TTPodSongEntity item){
        songs.add(item);
    }
    
    public synchronized void removeAll(){
        songs.clear();
    }
    
    @Override
    public synchronized int getCount() {
        return songs.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public synchronized long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        if (convertView == null) {
            LayoutInflater inflater;
            // 获取LayoutInflater实例 inflater
            inflater = LayoutInflater.from(context);
            // 使用inflater渲染出View实例v
            v = inflater.inflate(R.layout.item_song_search_list, null);
        } else {
            v = convertView;
        }

        // getItem is synchronized, so the entity is read under the adapter's lock even though
        // getView itself is not.
        bindView(v, (TTPodSongEntity) getItem(position));
        return v;
    }
    
    private void bindView(View v, TTPodSongEntity entity) {
        TextView songTitle = (TextView) v.findViewById(R.id.songName);
        TextView singerName = (TextView) v.findViewById(R.id.singerName);
        ImageView addBtn = (ImageView) v.findViewById(R.id.addBtn);
        // The add button carries its song so its click handler knows what to add.
        addBtn.setTag(entity);
        
        //播放开关
        View playbtnLayout = v.findViewById(R.id.layout_play_toogle);
        playbtnLayout.setTag(song_Id_Tag_Prefix+entity.getSong_id());
        // The same toggle also holds the song entity under a separate key, alongside the string
        // tag.
        playbtnLayout.setTag(R.id.ttsong_obj, entity);
        ProgressBar progressBar = (ProgressBar) playbtnLayout.findViewById(R.id.loading);
        ImageView playButton = (ImageView) playbtnLayout.findViewById(R.id.toogleBtn);
        CircularSeekBar progressCircle = (CircularSeekBar) playbtnLayout.findViewById(R.id.progressBar);
        // Progress and icon are reset first because rows are recycled; only the row whose song is
        // in trial playback gets them back below.
        progressCircle.setProgress(0);
        playButton.setImageResource(R.drawable.btn_playbar_play_default);
        
        // A row counts as playing only when the service's fake play type is the search trial and
        // its path equals this song's URL. Then the circle shows the current position against the
        // duration and the pause icon appears.
        if (TTFMService.FAKE_PLAY_TYPE.SEARCH_TRYSOUND == TTFMServiceHelper.getFakePlayType() && entity.getSongUrl().url.equals(TTFMServiceHelper.getFakePlayPath())) {
            progressCircle.setProgress(TTFMServiceHelper.getFakeCurPosition());
            progressCircle.setMax(TTFMServiceHelper.getFakeDuration());
            playButton.setImageResource(R.drawable.btn_playbar_pause_default);
        }
        
        songTitle.setText(entity.getSong_name());
        singerName.setText(entity.getSinger_name());
        v.setTag(entity);

    }
}
