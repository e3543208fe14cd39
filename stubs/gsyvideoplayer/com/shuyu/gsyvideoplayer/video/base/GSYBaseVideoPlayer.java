/*
 * Stand-in for GSYVideoPlayer's base player view: a black FrameLayout standing where the video
 * would render. It plays nothing; it keeps the URL from setUp, its VideoAllCallBack and its
 * state. startPlayLogic reports onStartPrepared, then onPrepared on the main looper, and is
 * playing from then on; onVideoPause and onVideoResume move between playing and paused; release
 * drops a pending prepare and returns it to idle.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class GSYBaseVideoPlayer extends FrameLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Package-private so that GSYVideoPlayer can hand them to and from its full-window copy.
    String url;
    VideoAllCallBack callback;
    int state = STATE_IDLE;

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
    }

    public void setVideoAllCallBack(VideoAllCallBack callback) {
        this.callback = callback;
    }

    /** Not kept: the stand-in has no video size to choose a full-window orientation from. */
    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    public void startPlayLogic() {
        state = STATE_PREPARING;
        GSYVideoManager.instance().setCurrentPlayer(this);
        if (callback != null) {
            callback.onStartPrepared(url);
        }
        mainHandler.post(() -> {
            state = STATE_PLAYING;
            if (callback != null) {
                callback.onPrepared(url);
            }
        });
    }

    public void onVideoPause() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
        }
    }

    public void onVideoResume() {
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
        }
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }
}
