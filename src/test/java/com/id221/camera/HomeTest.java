/*
 * Start and consent, the home screen finding (or not finding) the camera, the connection guide,
 * and ConnectDeviceManager's choice between the two chips.
 */
package com.id221.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.id221.camera.activity.ConnectCourseActivity;
import com.id221.camera.activity.MainActivity;
import com.id221.camera.net.ConnectDeviceManager;
import com.id221.camera.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeTest extends AppTest {

    /**
     * The request is matched by substring, so a fragment such as cmd=3005& selects that one
     * command and not a longer number that starts with the same digits.
     */
    private static long count(List<String> requests, String part) {
        return requests.stream().filter(r -> r.contains(part)).count();
    }

    @Test
    public void firstRunAgreeSavesConsentAndOpensHomeThenLaterRunsGoStraightHome() throws Exception {
        // With no saved agreement, the launcher screen shows the policy dialog, an androidx
        // AlertDialog, hence the cast below.
        Activity welcome = launch();
        waitFor(() -> dialog() != null);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Agreeing finishes the welcome screen and starts home; waiting on isFinishing runs the
        // looper so the posted work gets done.
        waitFor(welcome::isFinishing);
        assertTrue(SPUtil.getAgreement(welcome));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // the next launch shows no policy dialog
        Activity again = launch();
        // Consent is stored now, so the launcher screen forwards to home without a dialog.
        waitFor(again::isFinishing);
        assertNull(dialog());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedLanguageOrElseSystemLocaleIsAppliedToHome() throws Exception {
        startCamera(false, false);
        // Consent is saved directly so that launch skips the policy dialog.
        SPUtil.saveAgreeAgreement(RuntimeEnvironment.getApplication());
        // A stored language takes precedence over the system locale.
        SPUtil.saveAppLanguage(RuntimeEnvironment.getApplication(), "language_zh_cn_new");
        Activity welcome = launch();
        waitFor(welcome::isFinishing);
        assertTrue(texts(next(welcome).getWindow().getDecorView()).contains("设备未连接"));

        // nothing stored: the system's zh-TW picks Traditional Chinese
        SPUtil.saveAppLanguage(RuntimeEnvironment.getApplication(), null);
        Locale system = Locale.getDefault();
        // Locale.setDefault changes the whole JVM, so the finally block restores the old locale
        // for the tests that follow.
        Locale.setDefault(Locale.TAIWAN);
        try {
            Activity again = launch();
            waitFor(again::isFinishing);
            assertTrue(texts(next(again).getWindow().getDecorView()).contains("裝置未連接"));
        } finally {
            Locale.setDefault(system);
        }
    }

    @Test
    public void homeShowsCameraOnlineAndSyncsItsClockOnce() throws Exception {
        startCamera(true, false);
        // The controller is kept so the screen can be paused and resumed later, as when the user
        // comes back from another screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        TextView subtitle = home.findViewById(R.id.tv_device_info_subtitle);
        waitFor(() -> home.findViewById(R.id.ll_device_online).isShown());
        // The subtitle ends with the camera's SSID.
        assertTrue(subtitle.getText().toString().endsWith("DASHCAM-5A1B"));
        assertFalse(home.findViewById(R.id.ll_device_offline).isShown());
        // The two commands of the clock sync are each counted once after home sees the camera.
        waitFor(() -> count(camera.requests, "cmd=3005&") == 1 && count(camera.requests, "cmd=3006&") == 1);

        // coming back to the screen refreshes the panel but does not sync the clock again
        camera.ssid = "DASHCAM-2";
        // pause() then resume() reruns the screen's resume work without recreating it, so whatever
        // home kept from the first sync is still there.
        controller.pause().resume();
        waitFor(() -> subtitle.getText().toString().endsWith("DASHCAM-2"));
        assertEquals(1, count(camera.requests, "cmd=3005&"));
    }

    @Test
    public void homeWithoutCameraShowsOfflineAndConnectOpensWifiPickerAfterOneReminder() throws Exception {
        startCamera(false, false);
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // With neither chip answering, home reports offline with a toast and shows the offline
        // panel instead of the online one.
        waitFor(() -> home.getString(R.string.toast_device_offline).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(home.findViewById(R.id.ll_device_offline).isShown());
        assertFalse(home.findViewById(R.id.ll_device_online).isShown());

        // the first device action only shows the permission reminder
        home.findViewById(R.id.btn_connect).performClick();
        assertEquals(home.getString(R.string.warm_reminder), ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        dialog().findViewById(R.id.tv_negative).performClick();
        // The negative button closes the reminder and starts nothing.
        assertNull(dialog());

        // The second tap goes straight to the system Wi-Fi picker, so the reminder is shown once.
        home.findViewById(R.id.btn_connect).performClick();
        assertNull(dialog());
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void connectionGuideOpensFromHomeWithItsStepsAndBackCloses() throws Exception {
        startCamera(false, false);
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        home.findViewById(R.id.ll_connect_course).performClick();
        Activity guide = next(home);
        assertTrue(guide instanceof ConnectCourseActivity);
        assertTrue(texts(guide.getWindow().getDecorView()).contains(guide.getString(R.string.connect_course_step1)));
        guide.findViewById(R.id.iv_back).performClick();
        // The back icon finishes the guide.
        assertTrue(guide.isFinishing());
    }

    /** Asks the manager for the SSID and waits for its next report. */
    private static void askSsid(List<Message> got) {
        // The count is taken before asking, so the wait ends on this call's report and not on an
        // earlier one.
        int before = got.size();
        ConnectDeviceManager.getInstance().getSSID(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // once handleMessage returns.
                got.add(Message.obtain(msg));
            }
        });
        waitFor(() -> got.size() > before);
    }

    /** Only one chip answers: it is kept and reported, the other chip's failure is not. */
    private void assertKeepsTheAnsweringChip(boolean ly, String name) throws Exception {
        // Exactly one chip is online: true starts Ly alone, and false starts Qz alone.
        startCamera(ly, !ly);
        // the Qz media info is only logged: a reply that is not JSON changes nothing
        camera.garbled.put("/app/getmediainfo", "busy");
        List<Message> got = new ArrayList<>();
        askSsid(got);
        // answered by the kept chip alone; by then a wrongly reported failure of the other would be in
        askSsid(got);
        // There are two reports, each with what 200 and the SSID; a report of the silent chip's
        // failure would have added a third or changed one of them.
        assertEquals(2, got.size());
        for (Message msg : got) {
            assertEquals(200, msg.what);
            assertEquals("DASHCAM-5A1B", msg.obj);
        }
        // getCurrentICName returns the class name of the kept chip.
        assertEquals(name, ConnectDeviceManager.getInstance().getCurrentICName());
        // the second query went to the kept chip only
        assertEquals(1, count(camera.requests, ly ? "/app/getdeviceattr" : "cmd=3029"));
    }

    @Test
    public void managerKeepsTheLyChipWhenOnlyLyAnswers() throws Exception {
        assertKeepsTheAnsweringChip(true, "LyIntegratedCircuit");
    }

    @Test
    public void managerKeepsTheQzChipWhenOnlyQzAnswers() throws Exception {
        assertKeepsTheAnsweringChip(false, "QzIntegratedCircuit");
    }
}
