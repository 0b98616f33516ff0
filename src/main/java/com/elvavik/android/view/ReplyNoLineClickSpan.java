/*
 * A clickable text span that passes taps to an optional listener and draws its text in a fixed
 * color without an underline.
 */
package com.elvavik.android.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ReplyNoLineClickSpan extends ClickableSpan {
    /**
     * This may be null; onClick then does nothing.
     */
    private OnNoLineClickSpanListener listener = null;
    
    public ReplyNoLineClickSpan(OnNoLineClickSpanListener listener){
    	this.listener = listener;
    }
    

    @Override  
    public void onClick(View textView) { 
    	if(listener!=null){
			listener.onClick(textView);
		}
    }  
  
     @Override  
     public void updateDrawState(TextPaint ds) {  
         // Replaces the default link color from ClickableSpan.
         ds.setColor(0xff8f8f8f);
         ds.setUnderlineText(false);    //去掉下划线
     }
     
     public interface OnNoLineClickSpanListener{
 		public void onClick(View view);
 	}
    
}
