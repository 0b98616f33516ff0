/*
 * A row of attached picture thumbnails whose paths are kept in picList alongside the child views.
 * init creates that list, so it must run before addPic, cleanPics or getPicList. addPic decodes
 * the file and records the path and view only when decoding succeeds. Each item's delete button
 * removes its own view and path, and tapping a thumbnail passes its path to the callback.
 */
package com.elvavik.android.emoticons;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvavik.android.R;
import com.elvavik.android.utils.ImageUtil;

import java.util.ArrayList;

/**
 * 消息附加图片布局
 *
 */
public class PictureAttachLayout extends LinearLayout{
    public static final int PIC_SIZE_DIP = 100;
    /**
     * These hold only the most recently built item's views; each item's listeners capture their
     * own view and path.
     */
    private ImageView attachPicView;//附加图片
    private ImageView deleteButton;//附加图片删除按钮
    private Context context;
    /**
     * Paths in the order added; the same path can appear twice, and a delete removes the first
     * equal entry.
     */
    private ArrayList<String> picList;
    /**
     * 功能回调
     */
    private OnClickCallBack clickCallback;

    public PictureAttachLayout(Context _context) {
        super(_context);
        context = _context;
    }

    public PictureAttachLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    public void init(OnClickCallBack callBack){
        clickCallback = callBack;
        picList = new ArrayList<String>();
    }

    public void addPic(String path){
        View view = createPicView(path);
        // An undecodable path yields a null view and nothing is recorded.
        if(view != null){
            picList.add(path);
            addView(view);
        }
    }

    public void cleanPics(){
        picList.clear();
        this.removeAllViewsInLayout();
    }

    /**
     * 加载图片
     */
    private View createPicView(final String path){
        // A null bitmap means the file could not be decoded.
        Bitmap bitmap = ImageUtil.decodeFileNormal(path);
        if(bitmap != null){
            final View view = LayoutInflater.from(context).inflate(R.layout.attachpic_item,null);
            view.setTag(path);
            attachPicView = (ImageView)view.findViewById(R.id.attachPic);
            attachPicView.setImageBitmap(bitmap);
            attachPicView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickCallback != null){
                        clickCallback.onAttachPicClick(path);
                    }
                }
            });
            deleteButton = (ImageView)view.findViewById(R.id.deleteBtn);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // removeViewInLayout does not request a layout, so requestLayout is called
                    // after the list is updated.
                    PictureAttachLayout.this.removeViewInLayout(view);
                    picList.remove(path);
                    PictureAttachLayout.this.requestLayout();
                }
            });
            return view;
        }
        return null;
    }

    public String[] getPicList(){
        // Returns a new array, empty when no pictures are attached.
        return picList.toArray(new String[]{});
    }

    public interface OnClickCallBack{
        void onAttachPicClick(String imgPath);
    }


}
