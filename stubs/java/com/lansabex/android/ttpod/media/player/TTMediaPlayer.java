/*
 * Stand-in for the native media engine's player (the engine is not available here). Plays
 * through android.media.MediaPlayer and reports to its listener with the engine's message ids;
 * like the engine, it reports play and pause afterwards on the main looper, not within the call.
 * A streamed source started after setCacheFilePath is also saved to that file; message 23
 * tells that the whole file is there.
 */
package com.lansabex.android.ttpod.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TTMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

    public interface OnMediaPlayerNotifyEventListener {
        void onMediaPlayerNotify(int msg, int ext1, int ext2, Object obj);
    }

    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_STARTED = 2;
    private static final int MEDIA_COMPLETED = 3;
    private static final int MEDIA_PAUSED = 4;
    private static final int MEDIA_ERROR = 6;
    private static final int MEDIA_BUFFERING_START = 16;
    private static final int MEDIA_BUFFERING_DONE = 17;
    private static final int MEDIA_BUFFER_FINISHED = 23;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnMediaPlayerNotifyEventListener mListener;
    private String mCacheFilePath;
    private volatile int mSourceVersion;
    private volatile int mBufferedPercent;
    private volatile long mFileSize;
    private volatile boolean mPrepared;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private float mChannelBalance;

    public TTMediaPlayer(Context context, String libPath) {
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
    }

    public void setOnMediaPlayerNotifyEventListener(OnMediaPlayerNotifyEventListener listener) {
        mListener = listener;
    }

    private boolean mStarted;
    private boolean mBufferFinishedPending;

    public void setCacheFilePath(String cacheFilePath) {
        mCacheFilePath = cacheFilePath;
    }

    public void setDataSourceAsync(String path) {
        final int version = ++mSourceVersion;
        mStarted = false;
        mBufferFinishedPending = false;
        String cacheFilePath = mCacheFilePath;
        mCacheFilePath = null;
        mPrepared = false;
        boolean streamed = path.startsWith("http://") || path.startsWith("https://");
        mBufferedPercent = streamed ? 0 : 100;
        mFileSize = streamed ? 0 : new File(path).length();
        mPlayer.reset();
        try {
            mPlayer.setDataSource(path);
            applyVolume();
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            postNotify(version, MEDIA_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        if (streamed && cacheFilePath != null) {
            saveToCache(version, path, cacheFilePath);
        }
    }

    public void play() {
        if (mPrepared) {
            mPlayer.start();
            postNotify(mSourceVersion, MEDIA_STARTED, 0, 0);
            synchronized (this) {
                // the engine reports the end of buffering while it plays, never before it started
                mStarted = true;
                if (mBufferFinishedPending) {
                    mBufferFinishedPending = false;
                    postNotify(mSourceVersion, MEDIA_BUFFER_FINISHED, 0, 0);
                }
            }
        }
    }

    public void resume() {
        play();
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            postNotify(mSourceVersion, MEDIA_PAUSED, 0, 0);
        }
    }

    public void stop() {
        ++mSourceVersion;
        mPrepared = false;
        mPlayer.reset();
    }

    public void release() {
        ++mSourceVersion;
        mPrepared = false;
        mPlayer.release();
    }

    public void setPosition(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    /**
     * The platform player has no play range; the whole source plays.
     */
    public void setPlayRange(int startPos, int endPos) {
    }

    public int getPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public int duration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    public int bufferedPercent() {
        return mBufferedPercent;
    }

    public float getBufferPercent() {
        return mBufferedPercent / 100f;
    }

    public long getFileSize() {
        return mFileSize;
    }

    /**
     * The platform player gives no spectrum or waveform here, so both report failure (-1).
     */
    public int getCurFreq(short[] freq, int size) {
        return -1;
    }

    public int getCurWave(short[] wave, int size) {
        return -1;
    }

    public void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        applyVolume();
    }

    /**
     * -1 is the left channel only, 0 both alike, 1 the right channel only.
     */
    public void setChannelBalance(float balance) {
        mChannelBalance = balance;
        applyVolume();
    }

    private void applyVolume() {
        mPlayer.setVolume(mLeftVolume * Math.min(1f, 1f - mChannelBalance),
                mRightVolume * Math.min(1f, 1f + mChannelBalance));
    }

    private void saveToCache(final int version, final String url, final String cacheFilePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    long total = connection.getContentLengthLong();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(cacheFilePath);
                    byte[] buffer = new byte[8192];
                    long saved = 0;
                    int count;
                    mFileSize = Math.max(total, 0);
                    while (version == mSourceVersion && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        saved += count;
                        if (total > 0) {
                            mBufferedPercent = Math.max(mBufferedPercent, (int) (saved * 100 / total));
                        }
                    }
                    out.close();
                    in.close();
                    if (version == mSourceVersion) {
                        mFileSize = saved;
                        mBufferedPercent = 100;
                        synchronized (TTMediaPlayer.this) {
                            if (mStarted) {
                                postNotify(version, MEDIA_BUFFER_FINISHED, 0, 0);
                            } else {
                                mBufferFinishedPending = true;
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void notifyEvent(int msg, int ext1, int ext2) {
        OnMediaPlayerNotifyEventListener listener = mListener;
        if (listener != null) {
            listener.onMediaPlayerNotify(msg, ext1, ext2, null);
        }
    }

    private void postNotify(final int version, final int msg, final int ext1, final int ext2) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (version == mSourceVersion) {
                    notifyEvent(msg, ext1, ext2);
                }
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        notifyEvent(MEDIA_PREPARED, 0, 0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyEvent(MEDIA_COMPLETED, 0, 0);
    }

    /**
     * Every platform player error is fatal, so ext2 is never 0.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mPrepared = false;
        notifyEvent(MEDIA_ERROR, what, extra != 0 ? extra : MediaPlayer.MEDIA_ERROR_UNKNOWN);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            notifyEvent(MEDIA_BUFFERING_START, 0, 0);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            notifyEvent(MEDIA_BUFFERING_DONE, 0, 0);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferedPercent = Math.max(mBufferedPercent, percent);
    }
}
