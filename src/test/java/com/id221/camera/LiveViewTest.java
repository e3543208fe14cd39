/*
 * Live view (reached as the app reaches it: home online, tap the live button, ready2CamLive) for
 * both chips, and the two file players: VideoPlayerActivity (JiaoZi) and NewVideoPlayerActivity
 * (the GSY stand-in).
 */
package com.id221.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.id221.camera.activity.DeviceSettingActivity;
import com.id221.camera.activity.M1DeviceSettingActivity;
import com.id221.camera.activity.NewVideoPlayerActivity;
import com.id221.camera.activity.VideoPlayerActivity;
import com.id221.camera.video.EmptyControlVideo;
import com.id221.camera.video.LandLayoutVideo;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

public class LiveViewTest extends AppTest {

    /**
     * This waits until from has started something, then pops that intent and returns its class
     * name; because of the pop, a later call sees the next start.
     */
    private static String started(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void lyLiveViewPlaysShowsBatteryBlinksTakesPhotoGoesFullscreenAndOpensSettings() throws Exception {
        // battery is set on the returned camera before home opens, so the camera answers with
        // level 2 from the first query on.
        startCamera(true, false).battery = 2;
        // fromOnlineHome waits for the online panel before tapping, since btn_connect opens live
        // view only for a connected camera.
        Activity live = fromOnlineHome(R.id.btn_connect);
        // Live view sent cmd=2001 with par=1 as it opened; leaving for settings sends par=0, as
        // checked at the end.
        assertTrue(camera.requests.contains("GET http://192.168.1.254/?custom=1&cmd=2001&par=1"));
        EmptyControlVideo player = live.findViewById(R.id.video_view);
        // The Ly chip streams over RTSP from its own address.
        assertEquals("rtsp://192.168.1.254", player.getUrl());
        // The loading label hides once playback starts, so the player state can be read right
        // after.
        waitFor(() -> !live.findViewById(R.id.tv_loading).isShown());
        assertEquals(GSYBaseVideoPlayer.STATE_PLAYING, player.getState());
        assertNotNull(live.findViewById(R.id.iv_REC).getAnimation());
        View battery = live.findViewById(R.id.iv_battery_state);
        waitFor(battery::isShown);
        // Constant states are compared because two drawables loaded from one resource are
        // different objects; level 2 maps to icon_battery02.
        assertEquals(live.getDrawable(R.mipmap.icon_battery02).getConstantState(), battery.getBackground().getConstantState());

        live.findViewById(R.id.iv_photograph).performClick();
        waitFor(() -> live.getString(R.string.take_photo_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(camera.requests.contains("GET http://192.168.1.254/?custom=1&cmd=2017"));
        // unanswered makes the camera leave cmd 2017 without a reply, so the second photo ends in
        // the network-error toast.
        camera.unanswered.add("2017");
        live.findViewById(R.id.iv_photograph).performClick();
        waitFor(() -> live.getString(R.string.network_error_please_check).equals(ShadowToast.getTextOfLatestToast()));

        // A tap on the video shows the zoom button; it toggles landscape and hides itself after 3 s.
        View zoom = live.findViewById(R.id.ib_video_zoom);
        live.findViewById(R.id.render_fl).performClick();
        assertTrue(zoom.isShown());
        zoom.performClick();
        // Each zoom tap flips the requested orientation between landscape and portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        zoom.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        // waitFor moves the looper clock 100 ms at a time, so the 3 s hide timer fires within the
        // wait.
        waitFor(() -> !zoom.isShown());

        live.findViewById(R.id.iv_setting).performClick();
        // For the Ly chip, settings open as DeviceSettingActivity, and live view finishes itself
        // as it starts them.
        assertEquals(DeviceSettingActivity.class.getName(), started(live));
        assertTrue(camera.requests.contains("GET http://192.168.1.254/?custom=1&cmd=2001&par=0"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void qzLiveViewOffersTheCameraSwitchTakesPhotoAndOpensItsSettings() throws Exception {
        startCamera(false, true);
        Activity live = fromOnlineHome(R.id.btn_connect);
        // The Qz chip streams from 192.168.169.1.
        assertEquals("rtsp://192.168.169.1", ((EmptyControlVideo) live.findViewById(R.id.video_view)).getUrl());
        View convert = live.findViewById(R.id.iv_camera_convert);
        // The switch button is not tested until it is shown, so the test waits for it before
        // tapping.
        waitFor(convert::isShown);
        convert.performClick();
        // requests.toString() joins the whole log, so contains finds the switchcam call whatever
        // value it carries.
        waitFor(() -> camera.requests.toString().contains("/app/setparamvalue?param=switchcam&value="));

        live.findViewById(R.id.iv_photograph).performClick();
        waitFor(() -> live.getString(R.string.take_photo_success).equals(ShadowToast.getTextOfLatestToast()));
        // Qz commands are POST requests to paths under /app.
        assertTrue(camera.requests.contains("POST http://192.168.169.1/app/snapshot"));
        // A path entry in unanswered silences that request, as a cmd number does for Ly.
        camera.unanswered.add("/app/snapshot");
        live.findViewById(R.id.iv_photograph).performClick();
        waitFor(() -> live.getString(R.string.network_error_please_check).equals(ShadowToast.getTextOfLatestToast()));

        live.findViewById(R.id.iv_setting).performClick();
        assertEquals(M1DeviceSettingActivity.class.getName(), started(live));
        // Opening Qz settings posts setting?param=enter to the camera.
        assertTrue(camera.requests.contains("POST http://192.168.169.1/app/setting?param=enter"));
    }

    /**
     * Both players read the same two extras, whose keys are declared on VideoPlayerActivity.
     */
    private static Intent playIntent(Class<?> player, String url, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), player)
                .putExtra(VideoPlayerActivity.kVideoPlayURL, url).putExtra(VideoPlayerActivity.kVideoPlayTitle, title);
    }

    @Test
    public void videoPlayerShowsTheTitleStartsTheUrlAndReleasesOnPause() throws Exception {
        startCamera(true, false);
        String url = "http://192.168.1.254/Novatek/Movie/20260101_120005.MP4";
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                playIntent(VideoPlayerActivity.class, url, "20260101_120005")).setup();
        VideoPlayerActivity activity = controller.get();
        assertEquals("20260101_120005", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        JzvdStd jz = activity.findViewById(R.id.jz_video);
        assertEquals(url, jz.jzDataSource.getCurrentUrl());
        // JiaoZi keeps the playing view in the static CURRENT_JZVD; pausing the activity releases
        // it and clears that static.
        assertEquals(jz, Jzvd.CURRENT_JZVD);
        controller.pause();
        assertNull(Jzvd.CURRENT_JZVD);
    }

    @Test
    public void newVideoPlayerPlaysGoesFullscreenPausesAndReleasesOnExit() throws Exception {
        startCamera(false, true);
        // The Qz file sits in the loop folder on port 80. Its name ends in 120004 because loop has
        // four letters.
        String url = "http://192.168.169.1:80/loop/20260101_120004.TS";
        ActivityController<NewVideoPlayerActivity> controller = Robolectric.buildActivity(NewVideoPlayerActivity.class,
                playIntent(NewVideoPlayerActivity.class, url, "20260101_120004")).setup();
        NewVideoPlayerActivity activity = controller.get();
        LandLayoutVideo player = activity.findViewById(R.id.detail_player);
        assertEquals(url, player.getUrl());
        waitFor(() -> player.getState() == GSYBaseVideoPlayer.STATE_PLAYING);

        // The fullscreen button opens a separate full-window player and turns the screen to
        // landscape.
        player.getFullscreenButton().performClick();
        assertNotNull(player.getFullWindowPlayer());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Back first leaves fullscreen and does not finish the activity.
        activity.onBackPressed();
        assertNull(player.getFullWindowPlayer());
        assertFalse(activity.isFinishing());

        controller.pause();
        assertEquals(GSYBaseVideoPlayer.STATE_PAUSED, player.getState());
        // Pausing only pauses the player; stop and destroy release it back to idle.
        controller.stop().destroy();
        assertEquals(GSYBaseVideoPlayer.STATE_IDLE, player.getState());

        // left while the stream still loads
        controller = Robolectric.buildActivity(NewVideoPlayerActivity.class, playIntent(NewVideoPlayerActivity.class, url, "20260101_120004")).create();
        LandLayoutVideo loading = controller.get().findViewById(R.id.detail_player);
        assertEquals(GSYBaseVideoPlayer.STATE_PREPARING, loading.getState());
        controller.destroy();
        assertEquals(GSYBaseVideoPlayer.STATE_IDLE, loading.getState());
    }
}
