/*
 * Lets a logged-in user write a reply to a forum topic and post it in the background. The topic
 * arrives as a serialized ChannelTopicEntity. onCreate reads the topic and sets up the emoticon
 * editor and the send and back buttons. The send handler fills the shared replyPost from the
 * editor text, the current user and the topic, then calls sendReply. sendReply copies replyPost
 * into replyEntity and runs a ChannelReplyPostTask; on success it returns replyEntity to the
 * calling activity as the result and closes the screen.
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
import com.elvavik.android.entity.ChannelTopicEntity;
import com.elvavik.android.entity.ChannelTopicPostResult;
import com.elvavik.android.entity.ChannelTopicReplyEntity;
import com.elvavik.android.task.ChannelReplyPostTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.DateUtil;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.SystemUtil;

import java.io.Serializable;

public class ChannelBBSTopicReplyPostActivity extends BaseActivityEx {
    private EmoticonsTextEditorLayout editorLayout;
    /**
     * Stays null when the extra is missing or is of another type; the send handler reads the
     * topic's ids from it.
     */
    private ChannelTopicEntity topicEntity = null;
    /**
     * Request payload that is reused and overwritten on every send attempt; sendReply hands this
     * same object to the task.
     */
    private ChannelReplyPost replyPost = new ChannelReplyPost();
    private ChannelReplyPostTask replyTask = null;
    /**
     * Copy of the reply that is returned to the caller; it gets its server id and time stamp only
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
	    // The topic is looked up under the key ChannelTopicEntityStr and kept only if it really is
	    // a ChannelTopicEntity.
	    Serializable serObj = extras.getSerializable("ChannelTopicEntityStr");
	    if(serObj instanceof ChannelTopicEntity){
	        topicEntity = (ChannelTopicEntity)serObj;
	    }
	    
	    setContentView(R.layout.layout_channel_bbs_topic_addreply_activity);
        mTopView = findViewById(R.id.base_top_bar);
        
        editorLayout = (EmoticonsTextEditorLayout)findViewById(R.id.main_layout);
        
        // The photo button starts the base class's photo selection; tapping an attached picture
        // does nothing on this screen.
        editorLayout.init(new EmoticonsTextEditorLayout.OnClickCallback() {
            
            @Override
            public void onPhotoButtonClick() {
                doPhotoSelectForPost();
            }
            
            @Override
            public void onAttachPicClick(String imgName) {
            }
        });
        
        editorLayout.setInputHint(getString(R.string.channel_bbs_post_hit));
        editorLayout.setInputMaxLens(MAX_INPUT_LENS);
        
        showRightButton(R.string.btn_send);
        mRight_tx.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Taps inside the helper's double-click window are dropped, so one tap sends one
                // request.
                if (!FastDoubleClick.isFastDoubleClick()) {
                    // Text is trimmed, so input made only of spaces counts as empty and shows a
                    // toast instead of posting.
                    String content = editorLayout.getText().trim();
                    
                    if(content != null && content.length()>0){
                        replyPost.content = content;
                        // Without a logged-in user the login screen opens instead, and the typed
                        // text stays in the editor.
                        if(ElvaVikApp.mUser != null){
                            replyPost.tuid = ElvaVikApp.mUser.getUserId();
                            replyPost.usernickname = ElvaVikApp.mUser.getNickName();
                            replyPost.ciId = topicEntity.getCtCiId();
                            replyPost.ctId = topicEntity.getCtId();
                            // -1 with an empty nickname addresses the reply to no particular user;
                            // the reply-to-reply screen sends the same -1 when it gets no toTuid
                            // extra.
                            replyPost.toTuid = -1;
                            replyPost.tousernickname = "";
                            // Only the first attached picture is sent. With none, imgPath is
                            // cleared so that a picture from an earlier attempt on the reused
                            // replyPost is not sent again.
                            String[] imgPathList = editorLayout.getPicList();
                            if(imgPathList.length>0){
                                replyPost.imgPath = imgPathList[0];
                            }else{
                                replyPost.imgPath = null;
                            }
                            sendReply();
                            
                        }else{
                        	startActivity(new Intent(ChannelBBSTopicReplyPostActivity.this, UserLoginMain.class));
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
        mTopTitle_tx.setText(R.string.channel_topic_addreply_title);
        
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
	    replyEntity.setCrImg(replyPost.imgPath);
	    
	    SystemUtil.hideSoftKeyboard(this);
        popLoadDialog(getString(R.string.pop_toast_commiting));
	    // Any earlier task is asked to cancel before a new one replaces it, so the field always
	    // holds the newest post.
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
                        // not a time from the server.
                        replyEntity.setCrCreateTime(DateUtil.getDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
                        showToast(R.string.success_bbs_reply);
                        
                        // hand the new reply back to the caller
                        Intent intent = new Intent("com.ttfm.addtopicreplypost");
                        Bundle bd = new Bundle();
                        // The same string serves as the intent action and as the extra key under
                        // which the caller finds replyEntity.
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
