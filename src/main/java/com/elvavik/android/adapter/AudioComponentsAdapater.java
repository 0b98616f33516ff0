/*
 * Binds plugin entries into rows with an icon, name, user count, shortened intro and a switch view
 * whose background follows the plugin's state. Icons come from the shared memory cache, or are
 * loaded asynchronously while a default image shows. The load callback finds the icon by its
 * position tag inside parentView, so the bitmap reaches only a row still showing that position.
 * All switch views share the caller's listener and carry their plugin as tag. addItemLast replaces
 * the whole list.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.cache.ImageCache;
import com.elvavik.android.entity.PluginEntity;
import com.elvavik.android.utils.StringUtil;
import com.elvavik.android.utils.TTFMImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频组件的adapter
 */
public class AudioComponentsAdapater extends BaseAdapter{

	private ArrayList<PluginEntity> pluginList = new ArrayList<PluginEntity>();
	private Context context;
	private View.OnClickListener clickListener = null;
	private View parentView;
	
	public AudioComponentsAdapater(Context context,View parentView,View.OnClickListener listener) {
		this.context = context;
		this.parentView = parentView;
		this.clickListener = listener;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Throws for an out-of-range position.
		final PluginEntity plugin = pluginList.get(position);
		System.out.println("AudioComponents:"+position+","+plugin.getId()+","+plugin.getState());
		ComponentViewHolder viewHolder;
		// Rows are inflated once and their views cached in the holder for reuse.
		if (convertView == null) {
			LayoutInflater factory = LayoutInflater.from(parent.getContext());
			convertView = factory.inflate(R.layout.layout_components_item, null);
			viewHolder = new ComponentViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.userNum = (TextView) convertView.findViewById(R.id.item_userNum);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.item_desc);
			viewHolder.switchView = (TextView) convertView.findViewById(R.id.item_switch);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ComponentViewHolder) convertView.getTag();
		}
		
		viewHolder.name.setText(plugin.getName());
		viewHolder.userNum.setText(context.getString(R.string.format_plugin_usernum, plugin.getUsedNumber()));
		// The intro is shortened by StringUtil.fixStringByLength with a limit of 12.
		viewHolder.desc.setText(StringUtil.fixStringByLength(plugin.getIntro(), 12));
		// The position tag lets the async callback find this icon later; findViewWithTag compares
		// with equals, so a boxed position of the same value matches.
		viewHolder.icon.setTag(position);
		
		Bitmap iconBitmap = null;
		// An empty icon string skips the cache lookup and goes to the default image.
		if(plugin.getIco().length()>0) {
			iconBitmap = ElvaVikApp.mImageCache.getBitmapFromMemCache(plugin.getIco(), null, 0, 0);
		}
		
		if(iconBitmap!=null) {
			viewHolder.icon.setImageBitmap(iconBitmap);
		} else {
			viewHolder.icon.setImageBitmap(TTFMImageUtils.getChannelDefault(context));
			// The callback looks the view up again by position, because by then the holder's
			// ImageView may have been recycled for another position.
			ElvaVikApp.mImageCache.loadImageAsync(plugin.getIco(), 0, 0, new ImageCache.Callback(){
				@Override
				public void imageLoaded(String url, int scale,int strategy,
						Bitmap bitmap) {
					if(bitmap!=null) {
						// Null when no row in parentView still shows this position, such as after
						// scrolling; the bitmap is then dropped.
						ImageView imageview = (ImageView) parentView.findViewWithTag(position);
						if(imageview!=null) {
							imageview.setImageBitmap(bitmap);
						}
					}
				}
			});
		}
		
		viewHolder.switchView.setTag(plugin);
		// State 0 is off, 1 is on, 2 is downloading with text; any other value leaves the recycled
		// view's old background and text.
		switch (plugin.getState()) {
		case 0:
			viewHolder.switchView.setBackgroundResource(R.drawable.btn_setting_off);
			viewHolder.switchView.setText("");
			break;
		case 1:
			viewHolder.switchView.setBackgroundResource(R.drawable.btn_setting_on);
			viewHolder.switchView.setText("");
			break;
		case 2:
			viewHolder.switchView.setBackgroundResource(R.drawable.btn_setting_prepare);
			viewHolder.switchView.setText(R.string.plugin_downloading);
			break;
		}
		// The shared listener reads the plugin from the switch view's tag.
		viewHolder.switchView.setOnClickListener(clickListener);

		return convertView;
	}

	/* 
	 * 列表元素个数
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return pluginList.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int i) {
		// No bounds check, so an invalid index throws.
		return pluginList.get(i);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}
	
	/**
	 * 替换列表
	 * @param list
	 */
	public void addItemLast(List<PluginEntity> list) {
		// Despite the name, the list is replaced; a null list makes addAll throw.
		pluginList.clear();
		pluginList.addAll(list);
		notifyDataSetChanged();
	}
	
	class ComponentViewHolder {
		ImageView icon;
		TextView name;
		TextView userNum;
		TextView desc;
		TextView switchView;
	}

	/**
	 * @return the pluginList
	 */
	public List<PluginEntity> getList() {
		// Returns the live backing list; changes made through it show only after
		// notifyDataSetChanged.
		return pluginList;
	}
}
