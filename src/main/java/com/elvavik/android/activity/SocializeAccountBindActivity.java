/*
 * Shows and toggles the user's account bindings for Sina Weibo and QQ Zone through the
 * UMSocialShare wrapper around the Umeng social SDK. onStart rebuilds both rows from token
 * validity and the saved account name, so the rows are refreshed whenever the screen comes back
 * into view. Tapping a row calls toggleBinding. A bound account is removed after a confirmation
 * dialog. An unbound one goes through OAuth verification and then a platform-info request that
 * supplies the screen name. onActivityResult passes SSO results to socialShare so a login started
 * from this screen can complete.
 */
package com.elvavik.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvavik.android.R;
import com.elvavik.android.db.SocializeOauthAccountPreference;
import com.elvavik.android.share.UMSocialShare;
import com.elvavik.android.share.UMSocialShare.DeleteOauthListener;
import com.elvavik.android.share.UMSocialShare.DoOauthVerifyListener;
import com.elvavik.android.share.UMSocialShare.GetPlatformInfoListener;
import com.elvavik.android.share.entity.OauthUserInfo;
import com.elvavik.android.utils.TTFMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

public class SocializeAccountBindActivity extends BaseActivity implements OnClickListener{
    
    private TextView sinaBindText;
    private View sinaBindButton;
    
    private TextView qqBindText;
    private View qqBindButton;
    
    /**
     * Created in onCreate with this activity; the click handlers and onActivityResult all rely on
     * it being set.
     */
    private UMSocialShare socialShare;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socialize_account_bind);
        
        socialShare = new UMSocialShare(this);

        initViews();
    }
    
    /**
     * 初始化标题栏和绑定视图
     */
    private void initViews() {
        
        mTopView = findViewById(R.id.base_top_bar);

        mTopTitle_tx = (TextView) findViewById(R.id.title_text_center);
        mTopTitle_tx.setText(R.string.title_socialize_account_manage);

        showLeftImageButton(R.drawable.back_btn);
        mLeft_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish(); // 点击返回事件
            }
        });

        mRight_btn = (ImageButton) findViewById(R.id.title_btn_right);
        mRight_btn.setVisibility(View.INVISIBLE);
        
        sinaBindText = (TextView) findViewById(R.id.sinaweibo_bind_txt);
        sinaBindButton = findViewById(R.id.sinaweibo_bind_btn);
        
        sinaBindButton.setOnClickListener(this);
       
        qqBindText = (TextView) findViewById(R.id.tencentQQ_bind_txt);
        qqBindButton = findViewById(R.id.tencentQQ_bind_btn);
        
        qqBindButton.setOnClickListener(this);
    }
    
    @Override
    public void onStart(){
        super.onStart();
        // Runs on every start, so a binding changed elsewhere is reflected when the user returns
        // to this screen.
        refreshBindState(SHARE_MEDIA.SINA, sinaBindText);
        refreshBindState(SHARE_MEDIA.QZONE, qqBindText);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Forwards the result to the SDK before the base class sees it, so an SSO login opened by
        // doOauthVerify can finish.
        socialShare.handleSsoCallback(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View view) {
        // Compares against the stored view references by identity to pick the platform and its
        // label.
        if (view == sinaBindButton) {
            toggleBinding(SHARE_MEDIA.SINA, sinaBindText);
        }
        else if (view == qqBindButton) {
            toggleBinding(SHARE_MEDIA.QZONE, qqBindText);
        }
    }
    
    private void refreshBindState(SHARE_MEDIA platform, TextView bindText) {
        
        OauthUserInfo account = SocializeOauthAccountPreference.getAccount(mContext, platform);
        // Bound state comes from the token check, not from the saved account. A missing saved
        // account gives an empty name, which shows the generic bound label.
        updateBindView(bindText, socialShare.isAuthenticatedAndTokenNotExpired(platform), (account != null) ? account.screen_name : "");
    }
    
    private void updateBindView(final TextView bindText, boolean bind, String bindName) {
        
        if (bind) {
            // An empty or null name falls back to the generic bound string, so a bound row is
            // never blank.
            if (bindName == null || bindName.isEmpty()) { 
                bindText.setText(R.string.btn_socialize_account_binded);    
            }
            else {
                bindText.setText(bindName);    
            }
            bindText.setTextColor(getResources().getColor(R.color.setting_turn_on));
        }
        else {
            bindText.setText(R.string.btn_socialize_account_unbind);
            bindText.setTextColor(getResources().getColor(R.color.setting_tv_lightcolor));
        }
    }
    
    private void toggleBinding(final SHARE_MEDIA platform, final TextView bindText) {
        
        // Decides from the token state at tap time, not from the text the row currently shows.
        if (socialShare.isAuthenticatedAndTokenNotExpired(platform)) {
            TTFMUtils.alertUserForContinue((Activity)mContext, getString(R.string.alert_for_account_unbind), new TTFMUtils.AlertStateListener() {

                @Override
                public void onSubmit() {
                    
                    socialShare.deleteOauth(platform, new DeleteOauthListener() {

                        @Override
                        public void onStart(SHARE_MEDIA platform) {
                            
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA platform) {

                            // Only successful deletion updates the row, which becomes unbound with
                            // no name; cancelling the dialog leaves it unchanged.
                            updateBindView(bindText, false, "");
                        }
                    });    
                }

                @Override
                public void onCancel() {
                    
                }
            
            });
        }
        else {
            socialShare.doOauthVerify(platform, new DoOauthVerifyListener() {

                @Override
                public void onComplete(SHARE_MEDIA platform, OauthUserInfo account) {
                    
                    // Shows the generic bound label at once; the screen name replaces it only if
                    // the follow-up platform-info request returns an account.
                    updateBindView(bindText, true, "");
                    socialShare.getPlatformInfo(platform, new GetPlatformInfoListener() {

                        @Override
                        public void onComplete(SHARE_MEDIA platform, OauthUserInfo account) {
                            
                            // A null account leaves the generic bound label in place.
                            if (account != null) {
                                updateBindView(bindText, true, account.screen_name);    
                            }
                        }

                        @Override
                        public void onStart(SHARE_MEDIA platform) {
                        }
                        
                    });
                    
                }

                @Override
                public void onStart(SHARE_MEDIA platform) {
                    
                }

                // An error or cancellation leaves the row as it was, so the user can tap again to
                // retry.
                @Override
                public void onError(SocializeException e, SHARE_MEDIA platform) {
                    
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                   
                }
                
            });
        }
    }
    
}
