/*
 * Posts a reply addressed either to another user's reply or to the topic. The target comes from
 * long extras ciId, ctId and toTuid plus the addressee's nickname. onCreate stores those extras,
 * picks an input hint and wires the emoticon editor with send and back buttons. The send handler
 * fills the shared replyPost from the editor, the logged-in user and the stored ids, then calls
 * sendReply. sendReply copies replyPost into replyEntity, runs a ChannelReplyPostTask, and on
 * success hands replyEntity back through setResult before finishing.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.ChannelReplyPost;
import com.elvavik.android.emoticons.EmoticonsTextEditorLayout;
import com.elvavik.android.entity.ChannelTopicPostResult;
import com.elvavik.android.entity.ChannelTopicReplyEntity;
import com.elvavik.android.task.ChannelReplyPostTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.SystemUtil;

public class ChannelBBSTopicReplyReplyActivity extends BaseActivityEx {
    private EmoticonsTextEditorLayout editorLayout;
    /**
     * Target ids and addressee read from the launching intent. With no extras at all they keep the
     * Java defaults 0, 0, 0 and null.
     */
    private long ctId;
    private long ciId;
    private long toTuid;
    private String nickname;
    /**
     * Request payload that is reused and overwritten on each send attempt; the same object is
     * handed to the task.
     */
    private ChannelReplyPost replyPost = new ChannelReplyPost();
    private ChannelReplyPostTask replyTask = null;
    /**
     * Copy of the reply that is returned to the caller; its server id and time stamp are set only
     * after a successful post.
     */
    private ChannelTopicReplyEntity replyEntity = new ChannelTopicReplyEntity();
    /**
     * Character limit passed to the editor in onCreate.
     */
    public static final int MAX_INPUT_LENS = 500;

   
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        

        Bundle extras = getIntent().getExtras();
        
        // Without extras the fields stay at their defaults, so toTuid is 0 and the hint below
        // takes the addressed branch.
        if(extras != null){
            ciId = extras.getLong("ciId");
            ctId = extras.getLong("ctId");
            // A missing toTuid defaults to -1, which selects the plain hint and is sent as the
            // addressee id.
            toTuid = extras.getLong("toTuid", -1);
            nickname = extras.getString("nickname");
        }
        
        setContentView(R.layout.layout_channel_bbs_topic_addreply_activity);
        mTopView = findViewById(R.id.base_top_bar);
        
        editorLayout = (EmoticonsTextEditorLayout)findViewById(R.id.main_layout);
        // The photo button starts the base class's photo selection; tapping an attached picture
        // does nothing here.
        editorLayout.init(new EmoticonsTextEditorLayout.OnClickCallback() {
            
            @Override
            public void onPhotoButtonClick() {
                doPhotoSelectForPost();
            }
            
            @Override
            public void onAttachPicClick(String imgName) {
            }
        });
        String hint = "";
        // A non-negative toTuid means the reply is addressed to someone. For example, toTuid 7
        // with nickname Ann formats the hint with Ann; -1 formats it with an empty string.
        if(toTuid >= 0){
            hint = String.format(getString(R.string.channel_reply_edit_hit), ""+nickname);
        }else{
            hint = String.format(getString(R.string.channel_reply_edit_hit), "");
        }
        
        editorLayout.setInputHint(hint);
        editorLayout.setInputMaxLens(MAX_INPUT_LENS);
        
        showRightButton(R.string.btn_send);
        mRight_tx.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Taps inside the helper's double-click window are dropped, so one tap sends one
                // request.
                if (!FastDoubleClick.isFastDoubleClick()) {
                    // Trimming makes input made only of spaces count as empty, which shows a toast
                    // instead of posting.
                    String content = editorLayout.getText().trim();
                    
                    if(content != null && content.length()>0){
                        replyPost.content = content;
                        // Without a logged-in user the login screen opens instead, and the typed
                        // text stays in the editor.
                        if(ElvaVikApp.mUser != null){
                            replyPost.tuid = ElvaVikApp.mUser.getUserId();
                            replyPost.usernickname = ElvaVikApp.mUser.getNickName();
                            replyPost.ciId = ciId;
                            replyPost.ctId = ctId;
                            // The addressee id and nickname come from the launching extras, so the
                            // server can link the reply to that user.
                            replyPost.toTuid = toTuid;
                            replyPost.tousernickname = nickname;
                            // Only the first attached picture is sent. With none, imgPath is
                            // cleared so a picture from an earlier attempt on the reused replyPost
                            // is not sent again.
                            String[] imgPathList = editorLayout.getPicList();
                            if(imgPathList.length>0){
                                replyPost.imgPath = imgPathList[0];
                            }else{
                                replyPost.imgPath = null;
                            }
                            sendReply();
                            
                        }else{
                            startActivity(new Intent(ChannelBBSTopicReplyReplyActivity.this, UserLoginMain.class));
                        }
                    }else{
                        showToast(R.string.channel_bbs_post_empty);
                    }
                }
            }});
        
        mLeft_btn = (ImageButton)this.findViewById(R.id.title_btn_left);
        mLeft_btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                finish();
            }});
        
        mTopTitle_tx = (TextView)findViewById(R.id.title_text_center);
        mTopTitle_tx.setText(R.string.channel_topic_replyreply_title);
     
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Passes the resume on to the editor layout.
	    editorLayout.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onImageReadyForPost(String imgPath){
	    if(imgPath!=null){
	        editorLayout.setAttachPic(imgPath);
	    }
	}
	
	
	/**
	 * Must run after the send handler has filled replyPost. It copies those fields into
	 * replyEntity, hides the keyboard, shows a loading dialog and posts in the background.
	 */
	public void sendReply(){
	    
	    replyEntity.setCrContent(replyPost.content);
	    replyEntity.setCrCiId(replyPost.ciId);
	    replyEntity.setCrCtId(replyPost.ctId);
	    replyEntity.setCrTuid(replyPost.tuid);
	    replyEntity.setCrToTuid(replyPost.toTuid);
	    replyEntity.setUserNickName(replyPost.usernickname);
	    // The avatar comes from ElvaVikApp.getCurrentUser() rather than from replyPost, so the
	    // returned entity can show the poster's picture.
	    replyEntity.setUserPic(ElvaVikApp.getCurrentUser().getAvatarUrl());
	    replyEntity.setToUserNickName(replyPost.tousernickname);
	    System.out.println("crImg:"+replyPost.imgPath);
	    replyEntity.setCrImg(replyPost.imgPath);
	    
	    SystemUtil.hideSoftKeyboard(this);
        popLoadDialog(getString(R.string.pop_toast_commiting));
	    // Any earlier task is asked to cancel before a new one replaces it in the field.
	    if(replyTask != null){
	        replyTask.cancel(true);
	    }
	    replyTask = new ChannelReplyPostTask(replyPost, new OnAsyncTaskStateListener() {
            
            @Override
            public void onResult(Object result, boolean cancelled) {
                // The dialog is closed for every outcome before the result is checked.
                dismissPopDialog();
                if(result instanceof ChannelTopicPostResult){
                    ChannelTopicPostResult in = (ChannelTopicPostResult)result;
                    if(in.isSuccess()){
                        replyEntity.setCrId(in.getcrId());
                        // The creation time is the device clock formatted as yyyy-MM-dd HH:mm:ss,
                        // not a server time.
                        replyEntity.setCrCreateTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
                        showToast(R.string.success_bbs_reply);
                        // hand the new reply back to the caller
                        Intent intent = new Intent("com.ttfm.addtopicreplypost");
                        Bundle bd = new Bundle();
                        // The same string serves as the intent action and as the extra key the
                        // caller reads replyEntity from.
                        bd.putSerializable("com.ttfm.addtopicreplypost", replyEntity);
                        intent.putExtras(bd);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }else{
                        ErrorUtil.errorMakeText(mToast, in.getCode());
                    }
                }else{
                    // A result that is not a ChannelTopicPostResult, a null result included, is
                    // reported with error code -1.
                    ErrorUtil.errorMakeText(mToast, -1);
                }
            }
        });
	    replyTask.execute();
	    
	}
	
	
	
}
