/*
 * Composes and submits a new post to a channel or topic: text from an emoticon editor, at most one
 * picture and at most one song. onCreate reads the channel and a mode from the intent and wires
 * the send and cancel buttons. It then builds the views with iniView and iniSongView. A song comes
 * back from SongSearchActivity through onActivityResult and a picture through onImageReadyForPost;
 * both only update state and views. Sending fills pendingPost from the editor, the logged-in user
 * and the song, and topicPost runs a ChannelTopicPostTask. On success the post, with its new id,
 * and the prize info go back to the caller in the result intent before the screen finishes.
 */
package com.elvavik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvavik.android.GlobalStatic.ChannelType;
import com.elvavik.android.GlobalStatic.GlobalEnv;
import com.elvavik.android.GlobalStatic.MyIntent;
import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.data.ChannelTopicPost;
import com.elvavik.android.emoticons.EmoticonsTextEditorLayout;
import com.elvavik.android.entity.ChannelEntity;
import com.elvavik.android.entity.ChannelTopicPostResult;
import com.elvavik.android.entity.TTPodSongEntity;
import com.elvavik.android.task.ChannelTopicPostTask;
import com.elvavik.android.task.OnAsyncTaskStateListener;
import com.elvavik.android.utils.ErrorUtil;
import com.elvavik.android.utils.FastDoubleClick;
import com.elvavik.android.utils.SystemUtil;

import java.io.Serializable;

/**
 * 发帖
 * 
 */
public class ChannelBBSPostActivity extends BaseActivityEx {
	
    public static final int MAX_INPUT_LENS = 1000;//最大输入长度
	
	/**
	 * Only the value "post_mode_song" shows the song area; any other value, including null from a
	 * missing "mode" extra, gives the text-only layout with the keyboard opened.
	 */
	private String postMode = "post_mode_text"; //文字post无 加歌；歌曲post有 加歌
	private TTPodSongEntity songEntity = null;  //加入的歌曲
	/**
	 * Keeps this empty default when the extra is absent or not a ChannelEntity, so the null checks
	 * further down still pass.
	 */
	private ChannelEntity channelEntity = new ChannelEntity();
    
	public static final int RQCODE_PICK_PHOTO = 0x11;   // 选图
	public static final int RQCODE_TAKE_PHOTO = 0x22;   // 拍照
	
	private TextView titlePrefix = null;
	private TextView songTips = null;
	private EmoticonsTextEditorLayout editorLayout = null;
	
	private String tempPhotoPath = GlobalEnv.CACHE_IMAGE_FOLDER + "tempPhoto.jpg";
	
	private ChannelTopicPostTask postTask = null;
	private ChannelTopicPostResult postResult = null;
	
	/**
	 * Rebuilt on each send press; on success its ctid is filled in and it is returned as the
	 * result.
	 */
	private ChannelTopicPost pendingPost = new ChannelTopicPost();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //执行发歌曲或内容动作
        try {
        	Bundle ex = getIntent().getExtras();
        	Serializable model = ex.getSerializable("ChannelEntity");
        	if (model instanceof ChannelEntity) {
        		channelEntity = (ChannelEntity) model;
            }
        	postMode = ex.getString("mode");
        } catch (Exception e) {}
        setContentView(R.layout.layout_channel_bbs_post_activity);
        mTopView = findViewById(R.id.base_top_bar);
        
        showRightButton(R.string.btn_send);
        mRight_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					String content = editorLayout.getText().trim();
			        // A post needs either non-blank text or an attached song; because of the trim,
			        // whitespace-only text counts as empty.
			        if ((content.length() <= 0 && songEntity == null) || channelEntity == null) {
			        	//toast提示
			        	showToast(R.string.channel_bbs_post_empty);
			        } else {  
			        	pendingPost = new ChannelTopicPost();
			        	pendingPost.content = content;
			        	pendingPost.ciId = channelEntity.getChannelId();
			        	
			        	// Without a logged-in user nothing is posted: the login screen opens and
			        	// this activity stays open.
			        	if (ElvaVikApp.mUser != null) {
			        		pendingPost.tuid = ElvaVikApp.mUser.getUserId();
				        	pendingPost.usernickname = ElvaVikApp.mUser.getNickName();
				        	pendingPost.userpic = ElvaVikApp.mUser.getAvatarUrl();
			        	
				        	if (songEntity != null) {
				        		pendingPost.ttSongID = songEntity.getSong_id();
				        		pendingPost.ttSingerID = songEntity.getSinger_id();
				        		pendingPost.song = songEntity.getSong_name();
				        		pendingPost.singer = songEntity.getSinger_name();
				        	}
				        	
				        	String[] imgList = editorLayout.getPicList();
				        	// Only the first attached picture is sent.
				        	if (imgList.length > 0) {
				        		pendingPost.imgPath = imgList[0];
				        	}
			        
				        	//发帖请求（过程）
				        	topicPost();
			        	} else {
			        		startActivity(new Intent(ChannelBBSPostActivity.this, com.elvavik.android.activity.UserLoginMain.class));
			        	}
			        }
				}
			}});
        
        showLeftButton(R.string.btn_cancle);
        mLeft_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消
				setResult(RESULT_CANCELED);
				// Reports RESULT_CANCELED so the caller can tell cancelling apart from a
				// successful post.
				finish();
			}});
        
        setTitle(R.string.top_title_post);
        
        iniView();
        iniSongView(songEntity);
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Forwards the lifecycle event to the editor layout.
    	editorLayout.onResume();
    }
    
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent pData) {
    	super.onActivityResult(reqCode, resultCode, pData);
    	// Only successful results are handled, and only for the add-song request; the "add_song"
    	// extra must be a TTPodSongEntity to replace the current song.
    	if (resultCode != RESULT_OK) {
    		return;
    	}
    	switch (reqCode) {
    	case MyIntent.ChannelBBSAddSongRequestCode:
    		//添加歌曲（Post内容需要）
    		if (pData != null) {
    			Serializable searchResultEntity = pData.getExtras().getSerializable("add_song");
    			if (searchResultEntity != null && searchResultEntity instanceof TTPodSongEntity) {
    				songEntity = (TTPodSongEntity) searchResultEntity;
    				iniSongView(songEntity);
    			}
    		}
    		break;
    	}
    }
    
    @Override
    public void onImageReadyForPost(String imgPath) {
    	// A null path leaves any current picture attached.
    	if (imgPath != null) {
    		editorLayout.setAttachPic(imgPath);
    	}
    }
    
    //初始化view
    public void iniView() {
    	titlePrefix = (TextView) findViewById(R.id.title_prefix);
    	songTips = (TextView) findViewById(R.id.song_post_tips);
    	if (channelEntity != null) {
    		// Topic channels (TYPE_SUBJECT) label the name as a topic and hide the song tips; all
    		// other types show them.
    		if (channelEntity.getCiType() == ChannelType.TYPE_SUBJECT) {
    			//互动话题专区
    			titlePrefix.setText("话题名称：");
    			songTips.setVisibility(View.GONE);
    		} else {
    			titlePrefix.setText("频道名称：");
    			songTips.setVisibility(View.VISIBLE);
    		}
    		((TextView)findViewById(R.id.channel_bbs_post_channel_name)).setText(channelEntity.getChannelName());
    	}
    	
		editorLayout = (EmoticonsTextEditorLayout) findViewById(R.id.main_layout);
		editorLayout.init(new EmoticonsTextEditorLayout.OnClickCallback() {
			@Override
			public void onPhotoButtonClick() {
				//图片
				doPhotoSelectForPost();
			}
			@Override
			public void onAttachPicClick(String pImagePath) {
			}
		});
		editorLayout.setInputMaxLens(MAX_INPUT_LENS);
		View bottomLayout = findViewById(R.id.layout_channel_bbs_post_song);
		// Song mode shows the song area, picks a hint by channel type and hides the keyboard; text
		// mode hides the area and opens the keyboard.
		if ("post_mode_song".equals(postMode)) {
			//有歌
			bottomLayout.setVisibility(View.VISIBLE);
			if (channelEntity != null && channelEntity.getCiType() == ChannelType.TYPE_SUBJECT) {
	    		//互动话题
				editorLayout.setInputHint(getString(R.string.subject_post_song_hit));
	    	} else {
	    		editorLayout.setInputHint(getString(R.string.channel_bbs_post_song_hit));
	    	}
			SystemUtil.hideSoftKeyboard(this);
		} else {
			//无歌
			bottomLayout.setVisibility(View.GONE);
			editorLayout.setInputHint(getString(R.string.channel_bbs_post_hit));
			SystemUtil.openSoftKeyboard(this);
		}
		
		findViewById(R.id.channel_bbs_post_addsong).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!FastDoubleClick.isFastDoubleClick()) {
					//添加歌曲
					startActivityForResult(new Intent(ChannelBBSPostActivity.this, SongSearchActivity.class), MyIntent.ChannelBBSAddSongRequestCode);
				}
			}
		});
    }
    
    /**
     * 实时更新歌曲
     * @param songEntity
     */
    public void iniSongView(TTPodSongEntity songEntity) {
    	// The parameter shadows the field of the same name, so the delete handler writes through
    	// ChannelBBSPostActivity.this.
    	View addLayout = findViewById(R.id.channel_bbs_post_addsong);
    	View songLayout = findViewById(R.id.layout_channel_bbs_song);
    	if (songEntity != null) {
    		addLayout.setVisibility(View.GONE);
    		songLayout.setVisibility(View.VISIBLE);
    		TextView songname = (TextView) findViewById(R.id.channel_bbs_post_song_name);
    		songname.setText(songEntity.getSong_name() + "/" + songEntity.getSinger_name());
    		TextView songtime = (TextView) findViewById(R.id.channel_bbs_post_song_time);
    		TTPodSongEntity.SongUrlList lst = songEntity.getSongUrl();
    		// The duration comes from the song's URL list when there is one; otherwise the fixed
    		// text "03:15" is shown.
    		if (lst != null) {
    			songtime.setText(lst.duration);
    		} else {
    			songtime.setText("03:15");
    		}
    		findViewById(R.id.channel_bbs_post_delsong).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!FastDoubleClick.isFastDoubleClick()) {
						//删除歌曲
						ChannelBBSPostActivity.this.songEntity = null;
						// Clearing the field and redrawing with null brings back the add-song
						// button, and the next send carries no song.
						iniSongView(ChannelBBSPostActivity.this.songEntity);
					}
				}
			});
    	} else {
    		addLayout.setVisibility(View.VISIBLE);
    		songLayout.setVisibility(View.GONE);
    	}
    }
    
	public void topicPost() {
		SystemUtil.hideSoftKeyboard(this);
		
    	// Topic channels reject a post without a song before any dialog or task starts; the
    	// keyboard has already been hidden.
    	if (channelEntity != null && channelEntity.getCiType() == ChannelType.TYPE_SUBJECT && songEntity == null) {
    		//互动话题必须加歌
    		showToast(R.string.tips_subject_post_addsong_warning);
    		return;
    	}
		//执行发表动作
		popLoadDialog(getString(R.string.pop_toast_commiting));
		// A still-running earlier post is cancelled before the new task is created.
		if (postTask != null) {
			postTask.cancel(true);
		}
		postTask = new ChannelTopicPostTask(pendingPost, new OnAsyncTaskStateListener() {
			@Override
			public void onResult(Object taskResult, boolean isCancelled) {
				//发表动作执行结束
				dismissPopDialog();
				// Anything other than a ChannelTopicPostResult, null included, is reported as a
				// network error with code -1; an unsuccessful result shows its own code and keeps
				// the screen open for another try.
				if (taskResult instanceof ChannelTopicPostResult) {
					postResult = (ChannelTopicPostResult) taskResult;
					if (postResult.isSuccess()) {
						showToast(R.string.success_bbs_post);
						pendingPost.ctid = postResult.getctId();
						
						//返回
						Intent intentBack = new Intent("addTopicPost");
						// The result intent's action and the post extra share the key
						// "addTopicPost"; the caller reads the post and "prizeInfo" from these
						// extras.
						Bundle bundle = new Bundle();
						bundle.putSerializable("addTopicPost", pendingPost);
						bundle.putSerializable("prizeInfo", postResult.getPrizeInfo());
						intentBack.putExtras(bundle);
						setResult(RESULT_OK, intentBack);
						finish();
					} else {
						//提示错误信息
						ErrorUtil.errorMakeText(mToast, postResult.getCode());
					}
				} else {
					//网络错误
					ErrorUtil.errorMakeText(mToast, -1);
				}
			}
		});
		postTask.execute();
	}
	
	@Override
	protected void dismissPopDialogListener() {
		// Along with the base behaviour, cancels any post task still running.
		super.dismissPopDialogListener();
		if (postTask != null) {
			postTask.cancel(true);
		}
	}
	
	@Override
	public void prepareToExit() {
		// Cancels a pending post when the screen exits.
		if (postTask != null) {
			postTask.cancel(true);
		}
	}
}
