/*
 * Turns hardware media-button broadcasts into the app's own command broadcasts. The key code picks
 * a command (stop, play/pause, next, previous), and on key-down a SERVICECMD intent carrying that
 * command in the CMDNAME extra is sent. A headset-hook press that comes within 500 ms of the last
 * timed press is sent as next instead. The static lastClickTime is shared by every press across
 * receiver instances.
 */
package com.elvavik.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/*
 * 接受控制音乐的广播
 */
public class MediaButtonReceiver extends BroadcastReceiver {

	public static final String SERVICECMD = "com.ttfm.android.music.musicservicecommand";
	
	public static final String CMDNAME = "com.ttfm.cmdname";
	
	/* 停止播放*/
	public static final String CMDSTOP = "com.ttfm.stop";
	
	/* 播放/暂停 */
	public static final String CMDTOGGLEPAUSE = "com.ttfm.togglepause";
	
	/* 下一首 */
	public static final String CMDNEXT = "com.ttfm.next";
	
	/* 上一首 */
	public static final String CMDPREVIOUS = "com.ttfm.previous";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {			
			KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if(keyEvent != null) {
				int keyCode = keyEvent.getKeyCode();
				int action = keyEvent.getAction();
				long eventTime = keyEvent.getEventTime();
				String command = null;
				switch(keyCode) {
				case KeyEvent.KEYCODE_MEDIA_STOP:
					command = CMDSTOP;
					break;
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					command = CMDTOGGLEPAUSE;
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					command = CMDNEXT;
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					command = CMDPREVIOUS;
					break;
				}
				
				if(command != null) {
					if(action == KeyEvent.ACTION_DOWN) {
						Intent cmdIntent = new Intent(SERVICECMD);
						// isFastDoubleClick runs first, so every mapped key-down updates the
						// timing, not just headset presses. Example: hook at 1000 ms sends
						// toggle-pause and stores 1000; hook at 1300 gives a gap of 300, so next
						// is sent.
						if(isFastDoubleClick() && keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
							cmdIntent.putExtra(CMDNAME, CMDNEXT);
						}else {
							cmdIntent.putExtra(CMDNAME, command);
						}
						context.sendBroadcast(cmdIntent);
					}
				}
				// Reached for every key event with a non-null KeyEvent, including key-up and
				// unmapped keys, so lower-priority receivers of the ordered broadcast do not get
				// them.
				abortBroadcast();
			}
		}
	}

	/* 判断是否在500毫秒内再次点击 */
	private static long lastClickTime = 0;

	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();
	    long timeD = time - lastClickTime;
	    // The lower bound rejects a zero or negative gap, such as two calls in the same
	    // millisecond or a clock moved back.
	    if (0 < timeD && timeD < 500) {
	        return true;
	    }
	    // The time is stored only on a slow press, so the 500 ms window counts from the last slow
	    // press: presses at 1000, 1300 and 1450 are all fast.
	    lastClickTime = time;
	    return false;
	}
}
