/*
 * Supplies the drawing parameters for a RotatePic variant: two sizes converted through Dp2Px from
 * the dip values 10 and 4, the green middle circle drawable, and an mTwenty value of 5.
 */
package com.elvavik.android.audioeffect;

import android.content.Context;
import android.util.AttributeSet;

import com.elvavik.android.R;
import com.elvavik.android.app.ElvaVikApp;
import com.elvavik.android.utils.TTFMImageUtils;

public class MiddleRotatePic extends RotatePic {
    private static final int PAINT_WIDTH_DIP = 10;
    private static final int PAINT_PROF_DIP = 4;
    private static final int TWENTY_SCALE = 5;

    public MiddleRotatePic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* 
     * 
     *  设置基本参数
     *  
     */
    @Override
    protected void setParameters() {
        // Converts through the application object from ElvaVikApp rather than the context passed
        // to the constructor.
        mPaintWidthDip = TTFMImageUtils.Dp2Px(ElvaVikApp.getApp(), PAINT_WIDTH_DIP);
        mPaintProf = TTFMImageUtils.Dp2Px(ElvaVikApp.getApp(), PAINT_PROF_DIP);
        mResourceId = R.drawable.effect_circle_green_middle;
        mTwenty = TWENTY_SCALE;
    }
}
