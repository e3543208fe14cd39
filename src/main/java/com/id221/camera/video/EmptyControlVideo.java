/*
 * The live view's player (video_view in activity_live_video_one): the bare GSY player with no
 * controls of its own, so the live screen's buttons are the only ones over the stream.
 */
package com.id221.camera.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class EmptyControlVideo extends GSYBaseVideoPlayer {

    public EmptyControlVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
