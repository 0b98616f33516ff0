/*
 * Turns each X-axis shake callback into a broadcast of Action_Shake_Next; Y and Z callbacks do
 * nothing. init must run before unInit or setSenstivityType, since both use the manager it
 * creates.
 */
package com.elvavik.android.shake;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 
 * 摇动手机处理中心，目前只处理X轴摇动切换下一首
 */
public class ShakeMonitor implements ShakeManager.ShakeListener {
    
    private Context context;
    /** 下一首歌曲的Action */
    public static final String Action_Shake_Next = "shake_next";
    private ShakeManager manager;
    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // Passing SENSOR_RATE_SLOW fixes normal sensor delay, a 1000 ms gap and immediate
        // callbacks.
        manager = new ShakeManager(context, false, ShakeSensorChecker.SensorCheckListener.SENSOR_RATE_SLOW);
        manager.registerShakeListener(this);
        setSenstivityType(ShakeSensitivityType.EASY_SHAKE);
    }
    
    public void unInit() {
        manager.unregisterShakeListener();
    }
    
    public void setSenstivityType(ShakeSensitivityType type) {
        // Inverts the sensitivity into a symmetric X bound. A sensitivity outside 0 to 600 yields
        // a bound that setXAccuracy rejects, so the thresholds stay unchanged.
        int sen  = 600 - type.getSensitivity();
        manager.setXAccuracy(-sen, sen); 
    }
	
    @Override
    public void shakeX(int aState) {
        Log.e("shakeX(int aState)", "//触发下一首" + aState);
        Intent intent = new Intent(Action_Shake_Next);
        context.sendBroadcast(intent); 
    }
    @Override
    public void shakeY(int aState) {
        
    }
    @Override
    public void shakeZ(int aState) {
        
    }
}
