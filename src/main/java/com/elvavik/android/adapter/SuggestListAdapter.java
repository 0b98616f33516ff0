/*
 * Shows search suggestions for a keyword, fetched in the background. upadte clears the list and
 * starts a SuggestGetTask when the keyword changes; the task's listener appends the returned
 * strings and refreshes the list.
 */
package com.elvavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.SuggestResult;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.SuggestGetTask;

import java.util.ArrayList;
import java.util.List;

public class SuggestListAdapter  extends BaseAdapter{
	
	private Context context;
	private List<String> suggestions;
	private String keyword;
	private SuggestGetTask suggestTask;
	
	public SuggestListAdapter(Context context){
		this.context = context;
		suggestions = new ArrayList<String>();
	}
	
	public void upadte(String keyword){
		// A null keyword always passes and clears the list without starting a task; a keyword
		// differing only in case is ignored, e.g. "Jazz" after "jazz" changes nothing.
		if(null == keyword || !keyword.equalsIgnoreCase(this.keyword)) {
			this.keyword = keyword;
			removeAll();
			// The earlier task is cancelled before a new one starts, and only the newest task is
			// kept in suggestTask.
			if(suggestTask != null){
				suggestTask.cancel(true);
			}
			if(this.keyword != null) {
				suggestTask = new SuggestGetTask(keyword, resultListener);
				suggestTask.execute();
			} 
		}
	}
	
	public void removeAll(){
		suggestions.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null, which getView then shows as empty text.
		return position>= 0 && position < suggestions.size()? suggestions.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_suggest_list, null);
		}
		String suggest = (String) getItem(position);
		TextView textSuggest = (TextView) convertView.findViewById(R.id.suggest);
		textSuggest.setText(suggest);
		convertView.setTag(suggest);
		return convertView;
	}
	
	/**
	 * Results are appended, not swapped in, so they rely on upadte having cleared the list; only a
	 * result with code 1 adds entries, yet the list is refreshed in every case.
	 */
	private OnAsyncTaskStateListener resultListener = new OnAsyncTaskStateListener() {
		
		@Override
		public void onResult(Object result, boolean cancelled) {
			if(result != null) {
				SuggestResult suggestResult = (SuggestResult)result;
				if(suggestResult.getCode()==1){
					for(String suggest:suggestResult.getData()){
						suggestions.add(suggest);
					}
				}
			}
			notifyDataSetChanged();
		}
	};

}
