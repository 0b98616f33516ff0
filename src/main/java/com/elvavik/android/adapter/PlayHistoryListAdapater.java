/*
 * Lists recently played songs and lets the user collect or uncollect each one from its row.
 * Callers add songs with addItem, which does not refresh the list, or empty it with removeAll,
 * which does. getView reuses or inflates a row, tags it with its song and binds it through
 * bindItemView. The collect button's click goes to collectClickListener, which by default checks
 * the network and login, then asks FavSongController to toggle the song. On success it flips the
 * song's collected flag, redraws and refreshes the service's favourite-song cache.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.controller.FavSongController;
import com.elvavik.android.entity.FavSongEntity;
import com.elvavik.android.entity.TTFMSongEntity;
import com.elvavik.android.service.helper.TTFMServiceHelper;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryListAdapater extends BaseAdapter {

    private Context context;
    /**
     * Backing list in display order; the adapter starts with an empty one.
     */
    private List<TTFMSongEntity> items;

    public PlayHistoryListAdapater(Context context) {
        this.context = context;
        this.items = new ArrayList<TTFMSongEntity>();
    }

    /**
     * The collect buttons report their clicks to collectClickListener instead.
     */
    public PlayHistoryListAdapater(Context context, View.OnClickListener collectClickListener) {
        this(context);
        // this(context) has already run the field initializers, so this assignment replaces the
        // default listener declared below.
        this.collectClickListener = collectClickListener;
    }

    /**
     * Does not call notifyDataSetChanged; after a batch of adds the caller must trigger a refresh
     * or the list keeps its old rows.
     */
    public void addItem(TTFMSongEntity songEntity) {
        this.items.add(songEntity);
    }

    public void removeAll() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a song if the list is cleared and
        // refilled in another order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // Recycled rows are rebound as they are; bindItemView looks up the child views on every
        // call.
        if (convertView != null) {
            view = convertView;
        }
        else {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_play_history, null);
        }

        TTFMSongEntity songEntity = (TTFMSongEntity) getItem(position);
        // Lets item click handlers read the song from the row view.
        view.setTag(songEntity);

        bindItemView(view, songEntity);

        return view;
    }
    
    /**
     * Default handler for collect buttons; it reads the song from the button tag set in
     * bindItemView.
     */
    private View.OnClickListener collectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Checks run in order, network then login, and either one failing ends the click
            // before any toggle request starts.
            if(SystemUtil.getNetworkType(context) == "unknown"){
                Toast.makeText(context, R.string.error_error, Toast.LENGTH_SHORT).show();
                return;
            }
            
            if(ElvaVikApp.mUser==null){
                TTFMUtils.gotoLoginScreen(context);
                return;
            }
            
            // Final so the callbacks below can update this same entity, which is the one held in
            // items.
            final TTFMSongEntity song = (TTFMSongEntity) v.getTag();
            FavSongController.toggleCollection(context, song, new FavSongController.CollectToggleListener() {

                @Override
                public void onUncollectSucess(FavSongEntity favSong) {
                    // The local flag changes only after the server reports success, then
                    // notifyDataSetChanged redraws the button icon from it.
                    song.setCollected(false);
                    notifyDataSetChanged();
                    
                    //更新内存缓存
                    TTFMServiceHelper.updateFavSongCache(context);
                }

                @Override
                public void onFail(int errorCode) {
                    ErrorUtil.errorMakeText(null, errorCode);
                }

                @Override
                public void onCollectedSucess(FavSongEntity favSong) {
                    // Same steps as uncollect, with the flag set to true so bindItemView picks the
                    // collected icon.
                    song.setCollected(true);
                    notifyDataSetChanged();
                    
                    //更新内存缓存
                    TTFMServiceHelper.updateFavSongCache(context);
                }
            });
        }

    };

    /**
     * Fills one row from the song and wires its collect button; it runs for both new and recycled
     * rows, so every state is set explicitly.
     */
    private void bindItemView(View view, TTFMSongEntity songEntity) {
        TextView songName = (TextView) view.findViewById(R.id.songName);
        TextView singerName = (TextView) view.findViewById(R.id.singerName);
        ImageView collectionBtn = (ImageView) view.findViewById(R.id.collectionBtn);

        songName.setText(songEntity.getSong());
        singerName.setText(songEntity.getSinger());

        // The button carries its own song, so the shared listener knows which row was clicked.
        collectionBtn.setTag(songEntity);
        collectionBtn.setOnClickListener(collectClickListener);
        // Plug-in songs cannot be collected here; INVISIBLE hides the button but keeps its space
        // so row layout does not shift.
        if(songEntity.isPlugIn()) {
            collectionBtn.setVisibility(View.INVISIBLE);
        }
        else {
            collectionBtn.setVisibility(View.VISIBLE);
            if (songEntity.isCollected()) {
                collectionBtn.setImageResource(R.drawable.btn_song_collected);
            }
            else {
                collectionBtn.setImageResource(R.drawable.btn_song_uncollect);
            }
        }
    }

}
