/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager: the process-wide manager. It keeps the player that
 * last started (or the full-window copy showing it), which releaseAllVideos releases; the option
 * list has nothing to tune in the stand-in and is not kept. backFromWindowFull closes an
 * activity's full-window player.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.List;

public class GSYVideoManager {
    private static final GSYVideoManager manager = new GSYVideoManager();

    private GSYBaseVideoPlayer currentPlayer;

    public static GSYVideoManager instance() {
        return manager;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
    }

    /** Set by the player when it starts and when playback moves to or from a full-window copy. */
    public void setCurrentPlayer(GSYBaseVideoPlayer player) {
        currentPlayer = player;
    }

    public static void releaseAllVideos() {
        if (manager.currentPlayer != null) {
            manager.currentPlayer.release();
            manager.currentPlayer = null;
        }
    }

    /**
     * Closes the full-window player that startWindowFullscreen added to the activity's content
     * view, handing playback back to the inline player. Returns false when none is open.
     */
    public static boolean backFromWindowFull(Context context) {
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof GSYVideoPlayer && ((GSYVideoPlayer) child).isFullWindow()) {
                ((GSYVideoPlayer) child).closeFullWindow();
                return true;
            }
        }
        return false;
    }
}
