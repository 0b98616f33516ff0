/*
 * Shows a list of classification labels fetched by a ClassifyGetTask and opens a channel search
 * for the tapped label. onCreateView wires up the list, its pull-to-refresh and the error view,
 * then starts the first load. getClassify cancels any running task and starts a new one; its
 * callback either fills the ClassifyHeaderAdapter or swaps the list for the error view.
 * classifyResult keeps the last answer, so onResumeRefresh reloads only when none arrived or the
 * last one failed. The private helpers build wrapped rows of label TextViews into a LinearLayout,
 * opening a new row when the summed widths reach the screen width less 30dp.
 */
package com.elvavik.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.ClassifyEntity;
import com.elvavik.android.entity.ClassifyResult;
import com.elvavik.android.stickylistheaders.ClassifyHeaderAdapter;
import com.elvavik.android.task.ClassifyGetTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;
import com.elvavik.android.view.XListView;

import java.util.ArrayList;

public class ClassifyFragment extends BaseFragment{
	private XListView listView = null;
	private ClassifyHeaderAdapter adapter = null;
	private View errorLayout = null;
	private ClassifyGetTask classifyTask = null;
	private ClassifyResult classifyResult = null;
	private static final int pageSize = 20;
	private final int loadCount = 15;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops an in-flight request when the fragment is destroyed.
		if(classifyTask != null) {
			classifyTask.cancel(true);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_dis_classification, container, false);
		listView = (XListView)view.findViewById(android.R.id.list);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				getClassify();
			}

			@Override
			public void onLoadMore() {
			}
		});
		// onLoadMore is empty and the pull-load view is removed, so only a pull-to-refresh reloads
		// the data.
		listView.removePullLoadView();
		adapter = new ClassifyHeaderAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!FastDoubleClick.isFastDoubleClick()) {
					// The cast requires the adapter to tag each row view with its
					// ClassifyLabelInfo. Header rows are skipped, so only real labels start a
					// search.
					ClassifyEntity.ClassifyLabelInfo label = (ClassifyEntity.ClassifyLabelInfo)view.getTag();
					if (!label.isHead()) {
						TTFMUtils.gotoSearchChannelActivity(mContext, label.getLiName(), 3);
					}
				}
			}
		});

		errorLayout = view.findViewById(R.id.layout_error);
		errorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!FastDoubleClick.isFastDoubleClick()) {
					// A retry from the error view shows the loading dialog first. getClassify then
					// hides the error view, and the callback dismisses the dialog.
					popLoadDialog();
					getClassify();
				}
			}
		});
		errorLayout.setVisibility(View.GONE);
		getClassify();
		return view;
	}
	@Override
	public void iniTopNavigationView(View view) {

	}

	@Override
	public void leftOnClick() {
	}

	@Override
	public void rightOnClick() {

	}
	
	@Override
	public void onResumeRefresh(){
		super.onResumeRefresh();
		// Reloads only when nothing has arrived yet or the last response reported failure, so a
		// successful list is not fetched again on every resume.
		if(classifyResult == null || !classifyResult.isSuccess()){
			popLoadDialog();
			getClassify();
		}
	}
	public void getClassify() {
		listView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		// Any earlier request is cancelled before the field is replaced, so only the newest task
		// is tracked and cancelled in onDestroy.
		if(classifyTask != null ) {
			classifyTask.cancel(true);
		}
		classifyTask = new ClassifyGetTask(new OnAsyncTaskStateListener() {
			@Override
			public void onResult(Object result, boolean cancelled) {
				// The dialog and the refresh header are cleared on every outcome, including
				// failure, before the result is inspected.
				dismissPopDialog();
				listView.stopRefresh();
				if(result != null && result instanceof ClassifyResult) {
					classifyResult = (ClassifyResult)result;
					if(classifyResult.isSuccess()) {
						// A successful response with null data leaves the list as it was and shows
						// no error.
						if(classifyResult.getData() != null) {
							adapter.setAdapterListData(classifyResult.getData().getAllLaberArrayList());
						}
					}
					else{
						errorLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
				else{
					// A null result or one of another type is handled like a failed response.
					errorLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		});
		classifyTask.execute(new Void[]{null, null, null});
	}
	private void addClassifySections(ArrayList<ClassifyEntity.ClassifyInfos> infos, LinearLayout row){
		// Null or empty input returns before removeAllViews, so the existing children of row stay
		// in place.
		if(infos == null || infos.size() < 1){
			return;
		}
		row.removeAllViews();
		for (int i = 0; i < infos.size(); i++) {
			ClassifyEntity.ClassifyInfos info = infos.get(i);
			// Sections without a name get no title view, but their labels are still added.
			if(info.getSliName() != null){
				View view = View.inflate(getActivity(), R.layout.layout_classify_title, null);
				TextView tv = (TextView)view.findViewById(R.id.classify_title_tv);
				tv.setText(info.getSliName());
				row.addView(view);
			}
			addLabelRows(info.getLabelInfos(), row);	
		}
	}
	private void addLabelRows(ArrayList<ClassifyEntity.ClassifyLabelInfo> infos, LinearLayout row){
		int screenWidth = 0;
	    int tag = 0;
		TextView classifyView = null;
	    LinearLayout currentRow = null;
		float rowWadth = 0f;
		float curwidth = 0f;
	    LinearLayout.LayoutParams reqRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Usable width is the screen width minus 30dp. For example, 1080px at density 3 gives 1080
		// - 90 = 990px.
		screenWidth= getResources().getDisplayMetrics().widthPixels - (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		for (int i= 0,len = infos.size(); i< len; i++) {
			classifyView = createLabelView(infos.get(i).getLiName(),tag++);
			// The label is measured before it is attached, so its measured width can drive the
			// wrap decision.
			TTFMUtils.measureView(classifyView);
	        curwidth = classifyView.getMeasuredWidth();
	        // Each label adds its width plus 15px for its right margin. With 990px and 300px
	        // labels, the first label opens a row and the total resets to 300. The second and
	        // third bring it to 615 and 930. The fourth would reach 1245, so it opens a new row
	        // and the total resets to 300.
	        rowWadth += curwidth + 15;
	        // start a new row when the label no longer fits into the current one
	        if (null == currentRow 
	        		|| rowWadth >= screenWidth) {
	        	currentRow = createRowLayout(reqRowLayoutParams);
	            row.addView(currentRow);
	            rowWadth = curwidth;
	        }
	        currentRow.addView(classifyView);
		}
	}
	private TextView createLabelView(String label,int tag){
		LinearLayout.LayoutParams lpItemView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpItemView.rightMargin = 15;
		final TextView classifyView = new TextView(mContext);
		classifyView.setText(label);
		// The running counter becomes the view id, so ids count from 0 again within each
		// addLabelRows call.
		classifyView.setId(tag);
		classifyView.setLayoutParams(lpItemView);
		classifyView.setBackgroundResource(R.drawable.img_label_bg);
		classifyView.setTextColor(0xff79ce9c);
		classifyView.setTextSize(16);
		classifyView.setPadding(10, 5, 10, 5);
		classifyView.setGravity(Gravity.CENTER);
		// The label text is stored as the tag and read back in the click listener as the search
		// keyword.
		classifyView.setTag(label);
		classifyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!FastDoubleClick.isFastDoubleClick()) {
							final String keyword = (String)classifyView.getTag(); 
							TTFMUtils.gotoSearchChannelActivity(mContext, keyword, 3);
						}
					}
				});
		return classifyView;
	}
	private LinearLayout createRowLayout(LinearLayout.LayoutParams reqRowLayoutParams){
		// Every row gets the same LayoutParams instance, so this 20px bottom margin applies to all
		// rows built in one addLabelRows call.
		reqRowLayoutParams.bottomMargin = 20;
		LinearLayout rowLayout = new LinearLayout(mContext);
		rowLayout.setLayoutParams(reqRowLayoutParams);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		return rowLayout;
	}
}
