/*
 * Lists users in a fans or follows list, each row showing a portrait, a name and an optional
 * action button whose icon depends on the mode and the relationship. Row children are looked up on
 * every bind without a holder. setUserFans replaces the list and addUserFans appends; both
 * refresh.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.UserFansEntity;
import com.elvavik.android.utils.TTFMImageUtils;

import java.util.ArrayList;
import java.util.List;

public class UserFansAdapter extends BaseAdapter{

	private Context context = null;
	private View.OnClickListener clickListener = null;

	private Drawable defaultPortrait = null;

	private ArrayList<UserFansEntity> fans = new ArrayList<UserFansEntity>();

    /**粉丝、关注标识**/
	private int mode = 1;
    
    /**是否显示加关注或加粉丝**/
    private boolean showActionButton = false;
    
	public UserFansAdapter(Context con, int mode, boolean showCareOrBeCare, View.OnClickListener clickListener) {
		this.context = con;
		this.mode = mode;
		this.clickListener = clickListener;
		this.showActionButton = showCareOrBeCare;
		// The default portrait is loaded once and shared by all rows.
		defaultPortrait = this.context.getResources().getDrawable(R.drawable.icon_channel_bbs_manager_portrait);
	}

	@Override
	public int getCount() {
		return fans != null ? fans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return fans != null ? fans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserFansEntity entity = fans.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_userfans_item, null);
		}

		// The tag and listener are set even for a null entry, so the click listener may receive a
		// null tag.
		ImageView cBtn = (ImageView) convertView.findViewById(R.id.fans_btn);
	    cBtn.setTag(entity);
	    cBtn.setOnClickListener(clickListener);
	    
	    // For a null entry, only the button's tag and listener are updated; portrait, name and
	    // button visibility keep what the view already held.
	    if(null != entity) {
		    if(showActionButton) {
		    	cBtn.setVisibility(View.VISIBLE);
		    	// Mode 1: a mutual relationship shows the each-other icon, otherwise the add icon.
		    	if(mode == 1) { // 是否加为粉丝按钮 
		    		if(entity.isUfIsMutual()){
		    			cBtn.setImageResource(R.drawable.btn_userfans_eachother);
		    	    } else {
		    	    	cBtn.setImageResource(R.drawable.btn_userfans_add);
		    	    }
		    	} else { // 是否加为关注按钮 
		    		// Other modes: concern status 0 shows the each-other icon when mutual, else
		    		// the fans icon; any nonzero status shows the add icon.
		    		if(entity.getConcernStatus() == 0) {
		    	    	if(entity.isUfIsMutual()){
		    	    		cBtn.setImageResource(R.drawable.btn_userfans_eachother);
		    	    	} else {
		    	    		cBtn.setImageResource(R.drawable.btn_userfans_fans);
		    	    	}
		    	    } else {
		    	    	cBtn.setImageResource(R.drawable.btn_userfans_add);
		    	    }
		    	}
		    } else {
		    	cBtn.setVisibility(View.GONE);
		    }
		    
	    	ImageView portrait = (ImageView) convertView.findViewById(R.id.fans_portrait);
	    	// The default goes in first so a recycled row does not show the previous user's
	    	// picture while the new one loads.
	    	portrait.setImageDrawable(defaultPortrait);
	    	if(entity.getUser() != null) {
	    		TTFMImageUtils.setImageView(portrait, entity.getUser().getUserPic());
				TextView name = (TextView) convertView.findViewById(R.id.fans_name);
				// A null nickname falls back to the numeric user id as text; an empty nickname is
				// shown as is.
				if(entity.getUser().getNickName() != null){
					name.setText(entity.getUser().getNickName());
				}else{
					name.setText(entity.getUser().getuId()+"");
				}
	    	} else {
	    		((TextView) convertView.findViewById(R.id.fans_name)).setText("");
	    	}
	    	convertView.setTag(entity);
        }
		return convertView;
	}

	public void setUserFans(List<UserFansEntity> fansList) {
		// Guards against a null list field; the argument itself must be non-null because addAll
		// reads it.
		if(fans == null) fans = new ArrayList<UserFansEntity>();
		fans.clear();
		fans.addAll(fansList);
		notifyDataSetChanged();
	}

	public void addUserFans(List<UserFansEntity> fansList) {
		if(fans == null) fans = new ArrayList<UserFansEntity>();
		fans.addAll(fansList);
		notifyDataSetChanged();
	}

}
