/*
 * Screen for creating a topic post with a title, an intro and one required picture. The send
 * button builds a SubjectPost from the trimmed fields, the picked image path and the logged-in
 * user's id, checks it with validate and runs SubjectPostTask. Success closes the screen with
 * RESULT_OK, and failure shows an error toast. The picture comes from the base class's crop
 * picker, which calls back onImageReadyForPost, and is kept in imagePath2 only once it decodes.
 */
package com.elvavik.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.SubjectPost;
import com.elvavik.android.entity.SubjectPostResult;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.task.SubjectPostTask;
import com.elvavik.android.utils.EmojiFilter;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.ImageUtil;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;

import java.io.File;

public class SubjectPostActivity extends BaseActivityEx {

	/**
	 * Rebuilt on every send tap and read by postTheme.
	 */
	private SubjectPost subjectPost = null;
	
	private SubjectPostTask postTask = null;
	
	private EditText titleInput;
	private EditText contentInput;
	
	
	private LinearLayout mainLayout;
	private View unusedView;// not used
	private View emptyView;
	
	private View ruleButton;
	

	/** 话题输入最大个数 */
	public static final int MAX_INPUT_LENS = 200;
	
	/** 标题输入最大个数 */
	public static final int MAX_TITLE_LENS = 20;

	// 图片
	private ImageView attachImage;
	private ImageView deleteButton;
	/**
	 * Path of the attached picture; null means none, which makes a tap on the picture open the
	 * picker instead of the viewer.
	 */
	private String imagePath2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_create_editor);

		mTopView = findViewById(R.id.base_top_bar);
		mainLayout  = (LinearLayout)findViewById(R.id.main_layout);

		ruleButton = findViewById(R.id.btn_subject_rule);// 话题发帖规则
		ruleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					TTFMUtils.openUrlByTTFMBrowser(mContext, GlobalEnv.TTFMThemeRuleWebSize);
				}
			}
		});
		
		titleInput = (EditText) findViewById(R.id.et_subject_title);
		
		// The emoji filter runs before the length cap, and both limit what can be typed; validate
		// checks the length again after trimming.
		titleInput.setFilters(new InputFilter[] { new EmojiInputFilter(),
				new InputFilter.LengthFilter(MAX_TITLE_LENS) });
		
		titleInput.setHint(R.string.subject_post_title_hit);
		
		contentInput = (EditText) findViewById(R.id.et_input);
		contentInput.setFilters(new InputFilter[] { new EmojiInputFilter(),
				new InputFilter.LengthFilter(MAX_INPUT_LENS) });
		
		contentInput.setHint(R.string.subject_post_content_hit);
		
		showRightButton(R.string.btn_send);// 发帖
		mRight_tx.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					subjectPost = new SubjectPost();
					// tuid is set only when a user is logged in.
					if (ElvaVikApp.mUser != null) {
						subjectPost.tuid = ElvaVikApp.mUser.getUserId();
					}
					
					String titleText = titleInput.getText().toString().trim();
					subjectPost.name = titleText;
					String postText = contentInput.getText().toString().trim();
					subjectPost.intro = postText;
					
					if (imagePath2 != null) {
						subjectPost.applyImg = imagePath2;
					}

					// A failing check shows its own toast, so nothing more happens here.
					if (validate(subjectPost)) {
						postTheme();						
					} 

				}
			}
		});

		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		mLeft_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTopTitle_tx = (TextView)findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.subject_post_title);
		initAttachViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onImageReadyForPost(String imgPath) {
		if (imgPath != null ) {
			fixExifOrientation(imgPath);
		} 
	}
	
	/**
	 * Checks the title, then the intro, then the picture, stopping at the first failure with a
	 * toast. Example: a title of only spaces trims to empty and fails before the intro is checked.
	 * A null post returns false without a toast. The picture file must still exist on disk.
	 */
	private boolean validate(SubjectPost post) {
		boolean isValidate = false;
		if (post != null) {
			String title = post.name;
		    if (title == null || title.isEmpty() || title.length() > MAX_TITLE_LENS) {
				showToast("标题不能为空，或长度超过" + MAX_TITLE_LENS + "字");
				return isValidate;
			}
			String intro = post.intro;
			if (intro == null || intro.isEmpty() || intro.length() > MAX_INPUT_LENS) {
				showToast("简介不能为空，或长度超过" + MAX_INPUT_LENS + "字");
				return isValidate;
			}

			String applyImg = post.applyImg;
			if (applyImg == null  || !new File(applyImg).exists()) {
				showToast("请添加有效的话题配图");
				return isValidate;
			}
			isValidate = true;
		}
		return isValidate;
		
		
	}
	
	// 多线程发帖
	public void postTheme() {

		SystemUtil.hideSoftKeyboard(SubjectPostActivity.this);

		popLoadDialog(getString(R.string.pop_toast_commiting));
		
		// Cancels a previous task so only the newest post reports back.
		if(postTask != null){
			postTask.cancel(true);
		}

		postTask = new SubjectPostTask(subjectPost, new OnAsyncTaskStateListener() {

			@Override
			public void onResult(Object result, boolean canceled) {
				dismissPopDialog();
				// The instanceof check also catches a null result, which is reported with the
				// generic code -1.
				if (result instanceof SubjectPostResult) {
					SubjectPostResult data = (SubjectPostResult) result;
					if (data.isSuccess()) {
						showToast(R.string.success_bbs_post);
						SubjectPostActivity.this.setResult(RESULT_OK);
						finish();// 发帖成功后finish
						return;
					} else {
						ErrorUtil.errorMakeText(mToast, data.getCode());
					}
				} else {
					ErrorUtil.errorMakeText(mToast, -1);
				}

			}
		});

		postTask.execute();

	}
	

	// Filter EditText ,input emoji
	class EmojiInputFilter implements InputFilter {
		/**
		 * When EmojiFilter finds an emoji anywhere in the inserted text, returning an empty string
		 * drops the whole insertion, so pasting text with one emoji inserts none of it; returning
		 * null keeps the input as typed.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String srcText = source.toString();

			if (EmojiFilter.containsEmoji(srcText)) {
				showToast(R.string.warning_input_emoji_is_no_allow);
				return "";
			}
			return null;
		}

	}
	

	// 初始化图片按钮
	private void initAttachViews() {
		attachImage = (ImageView) findViewById(R.id.attachPic);
		attachImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (imagePath2 == null) {
					// With no picture yet, opens the picker with a 1:1 crop; otherwise shows the
					// current picture full screen.
					doPhotoSelectForPostWithCrop(1, 1);
				} else {
					TTFMUtils.gotoImagePagerActivity(mContext, imagePath2);
				}
			}
		});

		deleteButton = (ImageView) findViewById(R.id.deleteBtn);
		// Hidden until a picture is attached; deleting clears the path so the next tap opens the
		// picker again.
		deleteButton.setVisibility(View.INVISIBLE);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				imagePath2 = null;
				attachImage.setImageBitmap(null);
				deleteButton.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Decodes the file and, only if that succeeds, stores its path, shows the picture and reveals
	 * the delete button; a file that fails to decode leaves the previous state unchanged.
	 */
	private void fixExifOrientation(String path) {
		Bitmap bitmap = ImageUtil.decodeFileNormal(path);
		if (bitmap != null) {
			imagePath2 = path;
			attachImage.setImageBitmap(bitmap);
			deleteButton.setVisibility(View.VISIBLE);
		}
	}
}
