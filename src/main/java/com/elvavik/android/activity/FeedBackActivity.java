/*
 * Collects a contact and a feedback text and sends them with FeedBackTask when the title bar's
 * send button is tapped. Both trimmed fields must be non-empty; the task's listener dismisses the
 * loading dialog and either closes the screen on success or shows an error. prepareToExit cancels
 * a task that is still running.
 */
package com.elvavik.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.entity.BaseResult;
import com.elvavik.android.task.FeedBackTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.TTFMUtils;

public class FeedBackActivity extends BaseActivity {

	private EditText contactEdit, textEdit;

	/**
	 * Holds the latest send; starting a new send cancels the previous task first.
	 */
	private FeedBackTask feedBackTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_feedback_activity);

		mTopView = findViewById(R.id.base_top_bar);
		this.showRightButton(R.string.btn_send);
		mRight_tx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					String contact = contactEdit.getText().toString().trim();
					String text = textEdit.getText().toString().trim();
					// The contact is checked first, so if both fields are empty only the contact
					// prompt is shown.
					if (!(contact.length() > 0)) {
						showToast("请填写您的联系方式");
						return;
					}
					if (!(text.length() > 0)) {
						showToast("请填写您的建议或批评");
						return;
					}
					popLoadDialog();
					if (feedBackTask != null)
						feedBackTask.cancel(true);
					// The task gets the current login id together with the trimmed text and
					// contact.
					feedBackTask = new FeedBackTask(TTFMUtils
							.getLoginUserId(), text, contact,
							new OnAsyncTaskStateListener() {

								@Override
								public void onResult(Object obj,
										boolean cancelled) {
									dismissPopDialog();

									// A result that is not a BaseResult, including null, shows the
									// error for code 0.
									if (obj != null
											&& obj instanceof BaseResult) {
										BaseResult result = (BaseResult) obj;
										if (result.isSuccess()) {
											showToast("发送成功");
											finish();
										} else {
											ErrorUtil.errorMakeText(mToast,
													result.getCode());
										}
									} else
										ErrorUtil.errorMakeText(mToast, 0);
								}
							});
					// The task's inputs come from its constructor, so the execute arguments are
					// only nulls.
					feedBackTask.execute(null, null, null);
				}
			}
		});
		mLeft_btn = (ImageButton) findViewById(R.id.title_btn_left);
		mLeft_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
		mTopTitle_tx.setText(R.string.setting_feedback);

		contactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		textEdit = (EditText) findViewById(R.id.feedback_text_edit);

	}

	@Override
	public void prepareToExit() {
		if (feedBackTask != null)
			feedBackTask.cancel(true);
	}

}
