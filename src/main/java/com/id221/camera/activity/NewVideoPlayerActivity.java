/*
 * Plays one video URL, taken from the intent extras, in a GSY player. initView wires the toolbar
 * and fullscreen buttons, sets an accurate-seek option on the shared GSYVideoManager, builds the
 * player options and starts playback. The isPlay flag is set only once the player reports it is
 * prepared; it gates the forwarding of configuration changes. The isPause
 * flag is kept by onPause and onResume. Lifecycle calls go through getCurPlay, so they reach the
 * fullscreen window player when one is open and the inline player otherwise.
 */
package com.id221.camera.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.id221.camera.R;
import com.id221.camera.base.BaseActivity;
import com.id221.camera.video.LandLayoutVideo;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NewVideoPlayerActivity extends BaseActivity {
    private String str_url;
    private LandLayoutVideo detail_player;
    private boolean isPlay;
    private boolean isPause;
    private OrientationUtils orientationUtils;
    private ImageButton ib_play;
    private ImageButton ib_fullscreen_button;
    /**
     * Starts true; when true, the next click on ib_fullscreen_button switches to landscape and
     * hides the status bar, and when false the next click returns to portrait, so the button
     * alternates between the two.
     */
    private Boolean isFullScreen = true;
    private int int_player_view_height = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_video_player);

        initView();

        // Shows the pause icon at once, because initView already calls startPlayLogic and the
        // video begins playing without a tap.
        ib_play.setImageResource(R.drawable.exo_controls_pause);
    }

    private void initView() {
        ib_play = findViewById(R.id.exo_play);
        ib_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ib_fullscreen_button = findViewById(R.id.exo_fullscreen_button);
        ib_fullscreen_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch flips isFullScreen at its end, which is what makes the next click
                // take the other branch.
                if (isFullScreen) { // 点击了全屏按钮
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // 隐藏 StatusBar
                    getWindow
                            ().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    isFullScreen = false;

                } else { // 点击了非全屏按钮（按钮默认状态：全屏-》非全屏）
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // FLAG_FULLSCREEN is cleared through the window attributes, and
                    // FLAG_LAYOUT_NO_LIMITS is cleared as well, so the portrait layout again stops
                    // at the system bars.
                    WindowManager.LayoutParams attr =
                            getWindow().getAttributes();
                    // 取消全屏设置
                    attr.flags &=
                            (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(attr);
                    getWindow().clearFlags(WindowManager.LayoutParams
                            .FLAG_LAYOUT_NO_LIMITS);
                    isFullScreen = true;
                }
            }
        });

        //获取URL地址
        str_url = getIntent().getStringExtra(VideoPlayerActivity.kVideoPlayURL);

        String str_title = getIntent().getStringExtra(VideoPlayerActivity.kVideoPlayTitle);

        View iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(str_title);

        detail_player = findViewById(R.id.detail_player);

        //---------------设置精准 seek----------------------
        VideoOptionModel videoOptionModel =
                new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(videoOptionModel);
        // The list is set on the process-wide GSYVideoManager singleton, so it applies to every
        // player using that manager; it must be set before startPlayLogic for the option to reach
        // this playback.
        GSYVideoManager.instance().setOptionModelList(list);
        //-------------------------------------

        //设置旋转
        orientationUtils= new OrientationUtils(this, detail_player);
        //设置自动旋转是否开启
        orientationUtils.setEnable(true);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //使用builder模式
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption
                .setThumbImageView(imageView)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setRotateWithSystem(false)
                .setLockLand(true)
                .setAutoFullWithSize(true)      // 根据视频尺寸自动选择横屏或竖屏全屏
                .setShowFullAnimation(false)    // 关闭全屏动画
                .setNeedLockFull(true)
                .setUrl(str_url)
                .setCacheWithPlay(false)
                .setSurfaceErrorPlay(false)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(detail_player.isRotateWithSystem());
                        // Set only after preparation, so a video that never prepared gets no
                        // configuration forwarding.
                        isPlay = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        if(orientationUtils != null){
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).build(detail_player);

        //设置全屏按键功能
        detail_player.getFullscreenButton().setOnClickListener(view -> {
            // startWindowFullscreen opens a separate full-window player; from then on getCurPlay
            // returns that player instead of detail_player.
            orientationUtils.resolveByClick();
            detail_player.startWindowFullscreen(this, true, true);
        });

        //lock screen
        detail_player.setLockClickListener((view, lock) -> {
                    // While the screen is locked, the orientation listener is disabled so that
                    // turning the device does not rotate the video.
                    if (orientationUtils != null) {
                        //配置锁屏屏幕方向监听禁用
                        orientationUtils.setEnable(!lock);
                    }
                }
        );

        // Called after build(detail_player) so the URL, options and callbacks are already attached
        // when playback starts.
        detail_player.startPlayLogic();

        detail_player.getBackButton().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null) {
            // The orientation is restored to portrait first. backFromWindowFull returns true when
            // it closed a fullscreen window; the back press is then consumed and the activity
            // stays open.
            orientationUtils.backToProtVideo();
        }
        //退出全屏
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // getCurPlay ensures the pause goes to the fullscreen player when one is showing.
        getCurPlay().onVideoPause();
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        getCurPlay().onVideoResume();
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released even before it was prepared, so a stream still loading stops;
        // orientationUtils then stops listening whatever happened.
        getCurPlay().release();
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }

    /**
     * Prefers the full-window player created by startWindowFullscreen, falling back to the inline
     * detail_player when none exists.
     */
    private GSYVideoPlayer getCurPlay() {
        if (detail_player.getFullWindowPlayer() != null) {
            return detail_player.getFullWindowPlayer();
        }
        return detail_player;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Rotation is forwarded to the player only while a prepared video is not paused, so a
        // configuration change during pause leaves the player layout untouched.
        if (isPlay && !isPause) {
            detail_player.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    private void configChangeView(){
        // Shows the ll_title bar in portrait and hides it in landscape, leaving it unchanged for
        // any other orientation value.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            findViewById(R.id.ll_title).setVisibility(View.GONE);
        }
    }
}
