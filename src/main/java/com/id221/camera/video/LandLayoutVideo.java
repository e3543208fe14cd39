/*
 * The file player of NewVideoPlayerActivity (detail_player in activity_new_video_player): the GSY
 * player with its back and fullscreen buttons and the lock button of the full window. The
 * (Context, Boolean) constructor is the one startWindowFullscreen uses to make the full-window
 * copy.
 */
package com.id221.camera.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class LandLayoutVideo extends GSYVideoPlayer {

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandLayoutVideo(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }
}
