/*
 * A chat input bar that switches between the soft keyboard and an emoticon panel, and holds
 * pictures attached to the message. init must be called after the children are inflated, because
 * it looks them up by id and wires their listeners, and most other public methods use those
 * fields. The emoticonsShown flag is the shared mode state: showEmoticonsLayout sets it,
 * hideEmoticonsLayout clears it, and onSizeChanged reads it when the window resizes as the
 * keyboard opens or closes. Photo button taps go to the OnClickCallback, and taps on an attached
 * picture open TTFMUtils.gotoImagePagerActivity with that picture's path.
 */
package com.elvavik.android.emoticons;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elvavik.android.R;
import com.elvavik.android.utils.SystemUtil;
import com.elvavik.android.utils.TTFMUtils;

/**
 * 聊天输入布局
 *
 */
public class EmoticonsTextEditorLayout extends LinearLayout{
    private EditText inputEditText = null;
    private ScrollView scrollView;
    private ImageView emoticonButton;
    private ImageView photoButton;
    private EmoticonsLayout emoticonsLayout;
    private PictureAttachLayout pictureAttachLayout;
    private Context context;
    /**
     * True once emoticon mode is chosen, even before the panel is visible, so onSizeChanged can
     * reveal the panel after the keyboard has gone.
     */
    private boolean emoticonsShown;
    /**
     * 键盘事件回调
     */
    private OnResizeListener resizeListener;
    /**
     * 功能回调
     */
    private OnClickCallback clickCallback;

    /**
     * The stored context is later cast to Activity by the keyboard helpers and onBackPressed, so
     * the view must be inflated with an Activity context.
     */
    public EmoticonsTextEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 设置键盘回调
     */
    public void setOnResizeListener(OnResizeListener listener) {
        resizeListener = listener;
    }

    /**
     * 尺寸变化时滚动到底部,表情模式下同时显示表情面板
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // When emoticon mode is picked while the keyboard is open, showEmoticonsLayout only hides
        // the keyboard, and the panel is shown here on the resize that follows; the nested post
        // scrolls only after the panel's visibility change has been laid out.
        if (emoticonsShown) {
            post(new Runnable() {
                public void run() {
                    emoticonsLayout.setVisibility(View.VISIBLE);
                    post(new Runnable() {
                        public void run() {
                            if (scrollView != null) {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }
                    });
                }
            });
        }else{
            post(new Runnable() {
                public void run() {
                    // In keyboard mode it scrolls only while the input has focus.
                    if (scrollView != null && inputEditText.isFocused()) {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }
            });
        }

        // The listener runs right away, before the posted runnables.
        if (resizeListener != null) {
            resizeListener.OnResize(w, h, oldw, oldh);
        }
    }

    /**
     * 初始化
     */
    public void init(OnClickCallback _clickCallback) {
        // Call after inflation; until then the child fields are null.
        clickCallback = _clickCallback;
        inputEditText = (EditText) findViewById(R.id.et_input);
        emoticonButton = (ImageView) findViewById(R.id.btn_emoctions);
        photoButton = (ImageView) findViewById(R.id.btn_photo);
        emoticonsLayout = (EmoticonsLayout) findViewById(R.id.layout_emoticons);
        // The panel is handed the edit text before its own init runs.
        emoticonsLayout.setInputEditText(inputEditText);
        emoticonsLayout.init();


        pictureAttachLayout = (PictureAttachLayout) findViewById(R.id.layout_img_attach);

        //附加图片点击回调
        pictureAttachLayout.init(new PictureAttachLayout.OnClickCallBack() {
            @Override
            public void onAttachPicClick(String picPath) {
                //查看原图
                TTFMUtils.gotoImagePagerActivity(context, picPath);
            }
        });
        //表情按钮点击事件
        emoticonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the mode: from emoticons back to the keyboard, otherwise to the panel.
                if (emoticonsShown)
                    showSoftKeyboard();
                else
                    showEmoticonsLayout();
            }
        });
        //输入框点击事件
        inputEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input always leaves emoticon mode; returning false lets the
                // EditText still handle the touch itself.
                hideEmoticonsLayout();
                return false;
            }
        });
        photoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickCallback != null){
                    clickCallback.onPhotoButtonClick();
                }
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
    }

    /**
     * 设置输入框最大字符数
     * @param maxLens 最大字符数
     */
    public void setInputMaxLens(int maxLens){
        // Replaces any existing filters with one LengthFilter, e.g. maxLens 140 stops input at 140
        // characters.
        inputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                maxLens) });
    }

    /**
     * 设置输入框的hint字符串
     */
    public void setInputHint(String hintStr){
        inputEditText.setHint(hintStr);
    }

    /**
     * Focus goes to the input only while the emoticon panel is hidden.
     */
    public void onResume() {
        if (emoticonsLayout.getVisibility() == View.VISIBLE) {
            inputEditText.clearFocus();
        } else {
            inputEditText.requestFocus();
        }

        int softInputMode = ((Activity) inputEditText.getContext()).getWindow()
                .getAttributes().softInputMode;
    }

    /**
     * 返回事件处理,如果方法返回true,则说明该UI处理了该事件
     */
    public boolean onBackPressed() {
        // The keyboard is hidden in every case, but the result is true only when a visible
        // emoticon panel was closed, so on false the host handles back itself.
        boolean result = false;
        SystemUtil.hideSoftKeyboard((Activity)context);
        if (emoticonsLayout.getVisibility() == View.VISIBLE) {
            emoticonsLayout.setVisibility(View.GONE);
            result = true;
        }
        return result;
    }

    /**
     * 得到内容
     */
    public String getText() {
        return inputEditText.getText().toString();
    }

    /**
     * 清除内容
     */
    public void cleanText() {
        inputEditText.setText("");
    }

    /**
     * 获得附件图片列表
     * @return  图片列表
     */
    public String[] getPicList(){
        return pictureAttachLayout.getPicList();
    }

    /**
     * 设置附加图片
     * @param picPath 图片路径
     */
    public void setAttachPic(String picPath){
        // Clearing first means this path leaves at most one picture; if the file cannot be
        // decoded, addPic adds nothing and the list ends empty.
        pictureAttachLayout.cleanPics();
        pictureAttachLayout.addPic(picPath);
    }

    private void showEmoticonsLayout() {
        emoticonsShown = true;
        // The button shows the keyboard icon so the next tap returns to the keyboard.
        emoticonButton.setImageResource(R.drawable.btn_editor_keyboard);
        // With no keyboard up, the panel appears at once; otherwise only the keyboard is hidden,
        // and onSizeChanged shows the panel after the resize.
        if (!SystemUtil.isSoftKeyboardActive((Activity)context)) {
            emoticonsLayout.setVisibility(View.VISIBLE);
            post(new Runnable() {
                public void run() {
                    if (scrollView != null) {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }
            });
        } else {
            SystemUtil.hideSoftKeyboard((Activity)context);
        }

    }

    private void hideEmoticonsLayout() {
        emoticonsShown = false;
        emoticonButton.setImageResource(R.drawable.btn_editor_emoji);
        emoticonsLayout.setVisibility(View.GONE);
    }

    private void showSoftKeyboard() {
        hideEmoticonsLayout();
        SystemUtil.openSoftKeyboard((Activity)context);
    }

    private void scrollToBottom(){
        post(new Runnable() {
            public void run() {
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        });
    }

    /**
     * The null check makes a call before init do nothing.
     */
    public void setEmojiButtonVisible(boolean visible){
        if(emoticonButton != null){
            emoticonButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setPhotoButtonVisible(boolean visible){
        if(photoButton != null){
            photoButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }


    public interface OnResizeListener {
        void OnResize(int width, int height, int oldWidth, int oldHeight);
    }

    public interface OnClickCallback{
        void onAttachPicClick(String picPath);
        void onPhotoButtonClick();
    }

}
