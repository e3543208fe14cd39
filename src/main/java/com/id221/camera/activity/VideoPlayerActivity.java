/*
 * Plays one video with JzvdStd, reading the URL, thumbnail and title from intent extras under the
 * public key constants that other activities use to launch it. Playback starts right after setup,
 * the thumbnail is loaded into the poster image with Glide, and all Jzvd players are released when
 * the activity pauses.
 */
package com.id221.camera.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.id221.camera.R;
import com.id221.camera.base.BaseActivity;

public class VideoPlayerActivity extends BaseActivity {
    private JzvdStd jzvdStd;
    /**
     * These keys are also read by NewVideoPlayerActivity, so both players accept the same launch
     * intent.
     */
    public static final String kVideoPlayURL = "VideoPlayURL";
    public static final String kVideoPlayUrlThumbnail = "VideoPlayUrlThumbnail";
    public static final String kVideoPlayTitle = "VideoPlayTitle";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);

        initView();

        // Must follow initView, because setUp there supplies the URL that startVideo plays.
        jzvdStd.startVideo();
    }

    private void initView() {
        String str_thumbnail_url = getIntent().getStringExtra(kVideoPlayUrlThumbnail);
        String str_url = getIntent().getStringExtra(kVideoPlayURL);
        String str_title = getIntent().getStringExtra(kVideoPlayTitle);

        View iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(str_title);
        jzvdStd = findViewById(R.id.jz_video);
        jzvdStd.setUp(str_url
                , "", Jzvd.SCREEN_NORMAL);
        Glide.with(this).load(str_thumbnail_url).centerCrop().into(jzvdStd.posterImageView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops playback entirely; returning to the activity does not resume
        // the video.
        Jzvd.releaseAllVideos();
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player handled the press itself; the activity then
        // stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item finishes the activity and still passes the event on to super.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
