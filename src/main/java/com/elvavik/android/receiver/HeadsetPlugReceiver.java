/*
 * Handles broadcasts carrying a "state" extra. On state 0 it pauses main playback and stops fake
 * playback through TTFMServiceHelper. If either was active, it shows one long toast. Other states
 * and intents without the extra are ignored.
 */
package com.elvavik.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvavik.android.R;
import com.elvavik.android.service.helper.TTFMServiceHelper;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    public static String HeadsetConnected = "headsetconnected";
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    static HeadsetPlugReceiver instance = null;

    public static HeadsetPlugReceiver getInstance(){
        if(instance == null){
            instance = new HeadsetPlugReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.hasExtra("state")){
            int state = intent.getIntExtra("state", 0);
            // state 0: headset unplugged
            if(state == 0){
                // Collects both checks so that a single toast appears even when both kinds of
                // playback were active.
                boolean isPause = false;
                if (TTFMServiceHelper.isMainPlaying()){
                    TTFMServiceHelper.pause();
                    isPause = true;
                }

                if (TTFMServiceHelper.isFakePlaying()) {
                    TTFMServiceHelper.stopFake(context);
                    isPause = true;
                }

                if (isPause){
                    Toast.makeText(context, R.string.tips_headset_plugout, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
