/*
 * Shows a live camera stream from a connected device and lets the user take a photo, switch
 * between the front and back stream, open device settings, and toggle landscape fullscreen.
 * onCreate builds the layout and the REC blink animations. onStart starts the blink, wires the
 * buttons, loads the shutter sound, starts a periodic battery poll, picks the stream URL from
 * isFrontCamLive, pushes player options chosen by the device chip name into GSYVideoManager and
 * starts playback. onStop tears down the animations, the timer and the player. Device replies
 * arrive as Messages on main-looper Handlers, where what == 404 takes the failure branch.
 */
package com.id221.camera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.id221.camera.R;
import com.id221.camera.net.ApiCaller;
import com.id221.camera.net.ConnectDeviceManager;
import com.id221.camera.net.M1RequestInfo;
import com.id221.camera.net.RequestInfo;
import com.id221.camera.utils.DialogUtils;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.ToastHelper;
import com.id221.camera.video.EmptyControlVideo;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player, sound pool and battery timer are created in onStart and released in onStop, so each
 * return to the foreground builds fresh ones rather than reusing the previous ones.
 */
public class LiveVideoActivity extends AppCompatActivity {

    // 直播播放器
    private EmptyControlVideo livePlayer;
    private IjkMediaPlayer ijkMediaPlayer;
    // REC 状态灯
    private ImageView iv_REC;
    // 电池电量
    private ImageView iv_battery_state;
    // 缩放按钮
    private ImageButton ib_video_zoom;

    // 全屏
    private static boolean isFullscreen;

    // fade in and out Animation
    private AlphaAnimation animationFadeIn, animationFadeOut;

    /**
     * Static, so the chosen stream outlives this activity instance. onCameraConvert flips it
     * before telling the device to switch, and the next onStart reads it to choose between the
     * front and back live URL.
     */
    private static boolean isFrontCamLive = true;

    // 播放提示音
    private SoundPool sp_shutter;
    /**
     * Sample id returned by SoundPool.load in onStart and passed to play in onPhotograph; it
     * belongs to the sp_shutter built in that same onStart.
     */
    private int shutterSoundId;//声音的id

    /**
     * Created by getBatteryState and cancelled and nulled in onStop, so one poll runs per visible
     * period of the activity.
     */
    private Timer timer;

    /**
     * Shared by onPhotograph and onSetting. Each call overwrites it, and the reply handler closes
     * whatever dialog the field holds when the reply arrives.
     */
    private Dialog mLoadingDialog;

    /**
     * True only while timerRunnable is pending on timerHandler, so the tap handler knows whether a
     * scheduled hide still needs removing.
     */
    private boolean isTimer = false;
    private Handler timerHandler = new Handler();
    /**
     * Auto-hide for the zoom button, posted 3 s after a tap shows it. It clears isTimer first, so
     * a later tap does not try to remove a callback that has already run.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            isTimer = false;
            ib_video_zoom.setVisibility(View.INVISIBLE);
        }
    };

    private final int BREATH_INTERVAL_TIME = 1000 * 2;
    // 电量查询间隔：6分钟
    private long timerPeriod = 1000 * 60 * 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_video_one);
        // The saved fullscreen flag is applied before the views are looked up, so a recreated
        // activity starts with window flags that already match isFullscreen.
        full(isFullscreen, LiveVideoActivity.this);
        // initView runs only here, once per instance, while the player setup in onStart repeats on
        // every start.
        initView();

        // 初始化录制状态动画
        startRECAnimation();
    }

    @Override
    protected void onStart() {
        Log.e("LiveVideoActivity", "onStart");

        super.onStart();
        iv_REC.startAnimation(animationFadeIn);
        String str_url;

        // These listeners are set on every start; setting them again replaces the earlier ones
        // rather than stacking them.
        findViewById(R.id.iv_photograph).setOnClickListener(v -> onPhotograph());
        findViewById(R.id.iv_camera_convert).setOnClickListener(v -> onCameraConvert());

        // 初始化声音
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
        // A new SoundPool is built on each onStart with up to 10 simultaneous streams, and the
        // shutter sound is reloaded into it.
        sp_shutter = new SoundPool.Builder().setMaxStreams(10).setAudioAttributes(audioAttributes).build();
        shutterSoundId = sp_shutter.load(this, R.raw.shutter, 1); //加载 raw 目录下的快门声音

        // 获取电池状态
        getBatteryState();

        // The URL is read at each start, so a camera flip made by onCameraConvert selects the
        // other stream the next time onStart runs.
        if (isFrontCamLive) {
            str_url = ConnectDeviceManager.getInstance().getFrontCamLiveURL();
        } else {
            str_url = ConnectDeviceManager.getInstance().getBackCamLiveURL();
        }

        TableLayout hudView = findViewById(R.id.hud_view);

        List<VideoOptionModel> list = new ArrayList<>();
        // Two option sets keyed on the chip name. The QzIntegratedCircuit branch forces RTSP over
        // TCP with small probing, and the other branch turns off buffering and hardware decoding
        // for low latency. Any other chip name, including an unknown one, falls to the second
        // branch.
        if (ConnectDeviceManager.getInstance().getCurrentICName().equals("QzIntegratedCircuit")) {
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1));//开启精准seek的方法
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "videotoolbox", 0));//关闭videotoolbox
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp"));//设置rtsp用tcp方式进行连接
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "network-caching", "300"));
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0));
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", "48"));
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 0));
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", "2000000"));
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", "4096"));
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "low_pic", 1));

        } else {
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "network-caching", 1000));    //用于调整ffplay的缓存大小，单位为ms
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "clock-synchro", 1));    //ffplay同步类型，可选是视频同步到音频，音频同步到视频
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1));    //用于允许解码器加速
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200));    //设置用于读取和解析必要格式的最大字节数
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1));    //强制输出缓冲区每写入一包立即刷新的操作，可以提高视频观看的实时性
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0));    //禁止缓冲，此举将一定程度上降低集成在ijkplayer里的缓冲方案的使用，以优化缓冲，尽可能的减少延迟
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1));//用于设置是否在准备就绪后自动开始播放

            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0));//硬解，0 为使用软解
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0));//是否开启mediacodec自动旋转
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0));//是否开启mediacodec分辨率改变时重置device

            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0));//最大缓冲大小
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2));//最小帧数
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 30));
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1));    //不限制输入缓存大小
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer"));//关闭播放器缓冲
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzedmaxduration", 100));//用于设置播放前的最大探测时间
            list.add(new VideoOptionModel(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1));
        }
        // The list goes into the shared GSYVideoManager singleton before startPlayLogic below, so
        // the player it prepares uses these options.
        GSYVideoManager.instance().setOptionModelList(list);
        livePlayer = findViewById(R.id.video_view);
        livePlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {

            }

            @Override
            public void onPrepared(String url, Object... objects) {
                // The loading label is hidden once the stream is prepared; onCameraConvert shows
                // it again during a switch.
                findViewById(R.id.tv_loading).setVisibility(View.GONE);

                // In portrait the player height is forced to 16:9 of its current width. For
                // example, a 1080 px wide view becomes 1080 * 9 / 16 = 607 px tall, because
                // integer division drops the fraction. In fullscreen the layout size is left as it
                // is.
                if (!isFullscreen) {
                    // 设置控件高度
                    ViewGroup.LayoutParams layoutParams = livePlayer.getLayoutParams();
                    // width 16:9 高度是宽度的9/16
                    layoutParams.height = livePlayer.getWidth() * 9 / 16;
                    livePlayer.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {

            }

            @Override
            public void onClickStartError(String url, Object... objects) {

            }

            @Override
            public void onClickStop(String url, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickResume(String url, Object... objects) {

            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {

            }

            @Override
            public void onAutoComplete(String url, Object... objects) {

            }

            @Override
            public void onComplete(String url, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {

            }

            @Override
            public void onPlayError(String url, Object... objects) {

            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {

            }

            @Override
            public void onClickBlank(String url, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {

            }
        });

        livePlayer.setAutoFullWithSize(true);
        // 设置播放的地址
        livePlayer.setUp(str_url, true, "");
        // startPlayLogic begins preparing str_url; when the stream is ready, onPrepared above
        // resizes the view and hides the loading label.
        livePlayer.startPlayLogic();
    }

    /**
     * 获取电池状态，并设置电池图标
     */
    private void getBatteryState() {
        // The task runs on the Timer thread but switches to the UI thread before calling
        // ConnectDeviceManager. The reply Handler is bound to the main looper, so iv_battery_state
        // is only touched on the main thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> ConnectDeviceManager.getInstance().getBatteryState(new Handler(Looper.getMainLooper()) {

                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        // A 404 reply hides the icon; any other reply carries the level as a
                        // String in msg.obj.
                        if (msg.what == RequestInfo.codeFailure) {
                            iv_battery_state.setVisibility(View.INVISIBLE);
                        } else {
                            String str_battery_value = (String) msg.obj;
                            // A null level returns early, leaving both the icon and its visibility
                            // unchanged.
                            if (str_battery_value == null) return;

                            // Levels map to icons: "0" and "1" both give the empty icon, and "2"
                            // to "4" give one to three bars. Any other string, such as "5", keeps
                            // the previous background but still makes the icon visible.
                            if (str_battery_value.equals("0") || str_battery_value.equals("1")) {
                                // 0格
                                iv_battery_state.setBackgroundResource(R.mipmap.icon_battery01);
                            } else if (str_battery_value.equals("2")) {
                                // 1格
                                iv_battery_state.setBackgroundResource(R.mipmap.icon_battery02);
                            } else if (str_battery_value.equals("3")) {
                                // 2格
                                iv_battery_state.setBackgroundResource(R.mipmap.icon_battery03);
                            } else if (str_battery_value.equals("4")) {
                                // 3格
                                iv_battery_state.setBackgroundResource(R.mipmap.icon_battery04);
                            }
                            iv_battery_state.setVisibility(View.VISIBLE);
                        }
                    }
                }));
            }
        };

        // A fresh Timer is made per call. Its thread keeps firing every timerPeriod (6 × 60 × 1000
        // = 360000 ms) until onStop cancels it.
        timer = new Timer();

        // 延迟一秒后开始，按 timerPeriod 周期请求
        timer.schedule(timerTask, 1000, timerPeriod);
    }

    @Override
    protected void onStop() {
        Log.e("LiveVideoActivity", "onStop");

        super.onStop();
        // 停止动画
        animationFadeOut.cancel();
        // Both animations are cancelled because each one's end listener restarts the other.
        animationFadeIn.cancel();

        // cancel stops future runs, purge drops the cancelled task, and nulling lets the next
        // getBatteryState start clean.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        sp_shutter.release();

        // The callback is detached before release, so a late player event no longer reaches this
        // activity.
        livePlayer.setVideoAllCallBack(null);
        // 销毁 media player
        GSYVideoManager.releaseAllVideos();
        // The player is released on every stop, so the setup in onStart runs again on each return
        // and restarts the stream from scratch.
        livePlayer.release();
    }

    private void initOptions() {
        if (ijkMediaPlayer == null) {
            return;
        }
        Log.e("LiveVideoActivity", "initOptions");


        if (ConnectDeviceManager.getInstance().getCurrentICName().equals("QzIntegratedCircuit")) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 100);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        } else {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "network-caching", 1000);    //用于调整ffplay的缓存大小，单位为ms
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "clock-synchro", 1);    //ffplay同步类型，可选是视频同步到音频，音频同步到视频
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1);    //用于允许解码器加速
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200);    //设置用于读取和解析必要格式的最大字节数
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);    //强制输出缓冲区每写入一包立即刷新的操作，可以提高视频观看的实时性
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);    //禁止缓冲，此举将一定程度上降低集成在ijkplayer里的缓冲方案的使用，以优化缓冲，尽可能的减少延迟
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);//用于设置是否在准备就绪后自动开始播放

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);//硬解，0 为使用软解
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);//是否开启mediacodec自动旋转
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);//是否开启mediacodec分辨率改变时重置device

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0);//最大缓冲大小
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);//最小帧数
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 30);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);    //不限制输入缓存大小
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");//关闭播放器缓冲
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzedmaxduration", 100);//用于设置播放前的最大探测时间
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        }
        ijkMediaPlayer.setKeepInBackground(true);
    }

    /**
     * Called once from onCreate; it sets the screen-on flag, the back, settings and tap listeners,
     * and the camera-count query.
     */
    private void initView() {
        getSupportActionBar().hide();
        // 当前activity保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 返回按钮
        findViewById(R.id.tv_back).setOnClickListener(v -> {
            finish();
        });

        // 设置按钮
        findViewById(R.id.iv_setting).setOnClickListener(v -> {
            onSetting();
        });

        iv_REC = findViewById(R.id.iv_REC);
        iv_battery_state = findViewById(R.id.iv_battery_state);
        ib_video_zoom = findViewById(R.id.ib_video_zoom);

        // Tapping the video area toggles the zoom button. Showing it arms a 3 s auto-hide, and
        // hiding it early removes the pending hide so it cannot fire later.
        findViewById(R.id.render_fl).setOnClickListener(v -> {
            if (ib_video_zoom.getVisibility() == View.INVISIBLE) {
                ib_video_zoom.setVisibility(View.VISIBLE);
                timerHandler.postDelayed(timerRunnable, 3000);
                isTimer = true;
            } else {
                if (isTimer) {
                    timerHandler.removeCallbacks(timerRunnable);
                    isTimer = false;
                }
                ib_video_zoom.setVisibility(View.INVISIBLE);
            }
        });

        // 获取设备是否有多个摄像头
        if (ConnectDeviceManager.getInstance().getCurrentICName().equals("QzIntegratedCircuit")) {
            // Only for QzIntegratedCircuit devices: the device attributes are fetched, and the
            // switch-camera button is shown when info.camnum is above 1 and the screen is not
            // fullscreen.
            ApiCaller.getInstance().doHttpRequest(M1RequestInfo.urlGetSSID, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    if (msg.what != RequestInfo.codeFailure) {
                        try {
                            // A reply that is not JSON, or that lacks info or camnum, throws
                            // JSONException. The exception is only printed, and the button keeps
                            // its layout visibility.
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            JSONObject jsonInfoObject = jsonObject.getJSONObject("info");
                            int camNum = jsonInfoObject.getInt("camnum");
                            // For example, camnum 2 in portrait shows the button, while camnum 1,
                            // or any value while fullscreen, leaves it unchanged.
                            if (camNum > 1 && !isFullscreen) {
                                findViewById(R.id.iv_camera_convert).setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, RequestInfo.codeSuccess);
        }
    }

    /**
     * 初始化REC录制状态动画，淡入与淡出动画结束时互相启动
     * 达到循环闪烁的效果
     */
    private void startRECAnimation() {
        // Each animation's end starts the other on iv_REC, so alpha swings 0.3 to 1.0 and back, 2
        // s each way and 4 s per full cycle, with no repeat count needed.
        animationFadeIn = new AlphaAnimation(0.3f, 1.0f);
        animationFadeIn.setDuration(BREATH_INTERVAL_TIME);
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_REC.startAnimation(animationFadeOut);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Built in the same method as animationFadeIn because that animation's end listener reads
        // this field; it must exist before the fade-in first ends.
        animationFadeOut = new AlphaAnimation(1.0f, 0.3f);
        animationFadeOut.setDuration(BREATH_INTERVAL_TIME);

        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_REC.startAnimation(animationFadeIn);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // 拍摄
    private void onPhotograph() {

        // The dialog stays up until the device replies. The reply handler then closes it and shows
        // the success toast, or the network error on failure.
        mLoadingDialog = DialogUtils.createLoadingDialog(LiveVideoActivity.this, getString(R.string.take_photo_ing_wait));

        // 请求拍照接口
        ConnectDeviceManager.getInstance().takePicture(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                DialogUtils.closeDialog(mLoadingDialog);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(LiveVideoActivity.this, getString(R.string.network_error_please_check));
                    return;
                }
                ToastHelper.show(LiveVideoActivity.this, getString(R.string.take_photo_success));
            }
        });

        // The shutter sound plays immediately, without waiting for the device's reply.
        sp_shutter.play(shutterSoundId, 1, 1, 0, 0, 1);//播放

    }

    /**
     * Flips isFrontCamLive first, then tells the device which camera to use: value 0 when the flag
     * now says front, and 1 when it says back; a failed request flips it back.
     */
    private void onCameraConvert() {
        String str_url;
        // The loading label covers the switch and stays visible until 1.5 s after the device
        // answers.
        findViewById(R.id.tv_loading).setVisibility(View.VISIBLE);
        isFrontCamLive = !isFrontCamLive;
        if (isFrontCamLive) {
            str_url = M1RequestInfo.urlSwitchFrontCam;
        } else {
            str_url = M1RequestInfo.urlSwitchBackCam;
        }

        LogUtils.i("LiveVideoActivity", "onCameraConvert -> str_url:" + str_url);

        ApiCaller.getInstance().doPostRequest(str_url, new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                LogUtils.i("LiveVideoActivity", "onCameraConvert -> msg.obj:" + msg.obj);
                // The device did not switch, so the flag goes back to the camera it still shows.
                if (msg.what == RequestInfo.codeFailure) {
                    isFrontCamLive = !isFrontCamLive;
                }

                // A separate main-looper Handler delays the hide by 1500 ms after the reply,
                // whatever msg.what holds.
                new Handler(Looper.getMainLooper()).postDelayed(() -> findViewById(R.id.tv_loading).setVisibility(View.GONE), 1500);
            }
        }, RequestInfo.codeSuccess);

    }

    // 设置
    private void onSetting() {

        mLoadingDialog = DialogUtils.createLoadingDialog(LiveVideoActivity.this, getString(R.string.loading_wait));
        // 先请求关闭录制的接口，请求成功后跳转到设置界面
        ConnectDeviceManager.getInstance().stopMovieRecordToSettings(new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(@NonNull Message msg) {
                // The dialog is closed before anything else, so it is gone before finish may run
                // below.
                DialogUtils.closeDialog(mLoadingDialog);
                super.handleMessage(msg);
                // On 404 the user stays on this screen. Any other reply leaves it.
                if (msg.what == RequestInfo.codeFailure) {
                    // 显示网络错误信息
                    ToastHelper.show(LiveVideoActivity.this, getString(R.string.network_error_please_check));
                } else {
                    // 请求成功后跳转
                    if (ConnectDeviceManager.getInstance().getCurrentICName().equals("LyIntegratedCircuit")) {
                        Intent intent = new Intent(LiveVideoActivity.this, DeviceSettingActivity.class);
                        startActivity(intent);
                    } else if (ConnectDeviceManager.getInstance().getCurrentICName().equals("QzIntegratedCircuit")) {
                        Intent intent = new Intent(LiveVideoActivity.this, M1DeviceSettingActivity.class);
                        startActivity(intent);
                    }
                    // finish runs for every non-404 reply. With a chip name other than the two
                    // checked, the activity closes without opening a settings screen.
                    finish();
                }
            }
        });


    }

    /**
     * Toggles isFullscreen, marks the button selected to match, and requests landscape or
     * portrait. If that orientation change recreates the activity, onCreate applies
     * full(isFullscreen), and onPrepared skips the 16:9 sizing while fullscreen.
     */
    public void onFullscreen(View view) {
        isFullscreen = !isFullscreen;
        view.setSelected(isFullscreen);
        Log.e("onFullscreen", "isFullscreen = " + isFullscreen);

        if (view.isSelected()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    private boolean isLandscape() {
        Configuration mConfiguration = this.getResources().getConfiguration();
        return mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Adds or removes FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together, so the two flags always
     * change as a pair.
     */
    public static void full(boolean enable, Activity activity) {
        if (enable) {
            // FLAG_FULLSCREEN is OR'd into the window attributes and written back with
            // setAttributes. The disable branch clears it with AND NOT, leaving every other flag
            // bit untouched.
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attr);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attr);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Only delegates to the superclass; all teardown for the player, timer and animations happens
     * in onStop.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
