/*
 * The camera settings screens, opened as the app opens them (the chip found, the live view's
 * settings button): DeviceSettingActivity for the Ly chip, M1DeviceSettingActivity for the Qz chip.
 * Rows are read by their label; changes are checked in the stand-in camera's state.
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
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.id221.camera.activity.LiveVideoActivity;
import com.id221.camera.net.ConnectDeviceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

// Tall enough for every settings row to be laid out.
@Config(qualifiers = "h1000dp")
public class SettingsTest extends AppTest {

    /** The chip found as home finds it, the live view opened, its settings button tapped. */
    private Activity settings() throws Exception {
        // The live view needs the chip's name, which home would already have found.
        ConnectDeviceManager.getInstance().getSSID(new Handler(Looper.getMainLooper()));
        waitFor(() -> !ConnectDeviceManager.getInstance().getCurrentICName().isEmpty());
        Activity live = open(new Intent(RuntimeEnvironment.getApplication(), LiveVideoActivity.class));
        live.findViewById(R.id.iv_setting).performClick();
        // The settings button closes the live view before the settings screen is returned.
        waitFor(live::isFinishing);
        return next(live);
    }

    private static View row(Activity settings, int label) {
        // Only laid-out rows are searched. A row off-screen or left out gives null, which is why
        // the screen is made tall.
        RecyclerView rows = settings.findViewById(R.id.rv_settings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A row is matched by its left label against the string resource given.
            if (settings.getString(label).equals(((TextView) row.findViewById(R.id.tv_left)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static boolean shows(Activity settings, int label, String value) {
        View row = row(settings, label);
        // An absent row never matches. An empty value matches a row left blank.
        return row != null && value.equals(((TextView) row.findViewById(R.id.tv_right)).getText().toString());
    }

    private static List<CharSequence> choices() {
        // Lists the items of the most recent AlertDialog in the order shown.
        return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    private static void choose(int index) {
        // Clicks the item at that index in the most recent AlertDialog, as a user tap would.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Waits until the row's switch shows the camera's "on", then the user turns it off. */
    private static void switchOff(Activity settings, int label) {
        // The switch reflects the camera's value only after its reply, so it must read "on" before
        // being turned off.
        waitFor(() -> ((Switch) row(settings, label).findViewById(R.id.switch_right)).isChecked());
        View toggle = row(settings, label).findViewById(R.id.switch_right);
        // The switch is marked pressed before the click, as a real finger leaves it.
        toggle.setPressed(true);
        toggle.performClick();
    }

    /** Taps the row, types into the name or password field of the dialog and confirms. */
    private static void enter(Activity settings, int label, int field, String text) {
        row(settings, label).performClick();
        ((TextView) dialog().findViewById(field)).setText(text);
        // The dialog is looked up again for the confirm, since typing may redraw it.
        dialog().findViewById(R.id.tv_confirm).performClick();
    }

    private static void confirm(Activity settings, int button) {
        settings.findViewById(button).performClick();
        // The settings button opens a confirmation dialog, whose positive button is then tapped.
        dialog().findViewById(R.id.tv_positive).performClick();
    }

    private boolean mediaEmpty(List<String> kinds) {
        for (String kind : kinds) {
            // The folders of all the kinds given must be empty. Any file left in any of them makes
            // this false.
            if (new File(tmp.getRoot(), "media/" + kind).list().length > 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void lySettingsShowTheCameraChangeItAndSaveOnBack() throws Exception {
        startCamera(true, false);
        Activity settings = settings();
        waitFor(() -> shows(settings, R.string.device_name, "DASHCAM-5A1B"));
        waitFor(() -> shows(settings, R.string.video_definition, "1080p@30fps"));
        waitFor(() -> shows(settings, R.string.record_time, "1 MIN"));
        // Free space shows as a label followed by the size with two decimals, here 8.00GB.
        waitFor(() -> shows(settings, R.string.device_storage_space, settings.getString(R.string.device_free_space) + " 8.00GB"));
        waitFor(() -> shows(settings, R.string.device_version_info, "V1.0.0"));

        row(settings, R.string.video_definition).performClick();
        // Index 5 of the list is 720p@30fps, which sets the camera's 2002 to "15".
        choose(5);
        waitFor(() -> shows(settings, R.string.video_definition, "720p@30fps"));
        assertEquals("15", camera.ly.get("2002"));
        switchOff(settings, R.string.time_imprint);
        // Turning off the time imprint sets the camera's 2008 to "0".
        waitFor(() -> "0".equals(camera.ly.get("2008")));

        enter(settings, R.string.device_name, R.id.et_device_name, "CAR CAM");
        waitFor(() -> shows(settings, R.string.device_name, "CAR CAM"));
        // For the ly camera, the space in the name reaches the camera's SSID as a no-break space.
        assertEquals("CAR\u00A0CAM", camera.ssid);
        // The password needs 8 characters: 7 are refused without a request.
        enter(settings, R.string.device_pwd, R.id.et_device_pwd, "abc1234");
        assertEquals(settings.getString(R.string.device_pwd_length_need_8), ShadowToast.getTextOfLatestToast());
        // A seven-character password is refused with a toast, and no 3004 request is sent.
        assertFalse(camera.requests.toString().contains("cmd=3004"));
        enter(settings, R.string.device_pwd, R.id.et_device_pwd, "abcd1234");
        waitFor(() -> "abcd1234".equals(camera.password));

        confirm(settings, R.id.btn_format_device);
        waitFor(() -> mediaEmpty(standin.StandInCamera.LY_KINDS));
        confirm(settings, R.id.btn_reset_device);
        // Reset puts the password back to 12345678 and 2002 back to "11".
        waitFor(() -> "12345678".equals(camera.password) && "11".equals(camera.ly.get("2002")));

        int before = camera.requests.size();
        settings.findViewById(R.id.iv_back).performClick();
        waitFor(settings::isFinishing);
        List<String> sent = camera.requests.subList(before, camera.requests.size());
        // Back sends 3021, then restarts recording with 2001 and par=1, and starts the live view
        // again.
        assertTrue(sent.contains("GET http://192.168.1.254/?custom=1&cmd=3021"));
        assertTrue(sent.contains("GET http://192.168.1.254/?custom=1&cmd=2001&par=1"));
        assertEquals(LiveVideoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lySettingsOfferTheCamerasOwnVideoModesAndRecordTimes() throws Exception {
        // in the camera's own order, with a mode the app does not know
        startCamera(true, false).lyVideoModes.clear();
        // The camera offers 15, 99, 10 and 1. The app has no label for 99, so that mode is left
        // out.
        camera.lyVideoModes.addAll(Arrays.asList("15", "99", "10", "1"));
        camera.ly.put("2002", "10");
        camera.lyMenu.put("2003", Arrays.asList("OFF", "2 MIN", "4 MIN"));
        camera.ly.put("2003", "2");
        Activity settings = settings();
        // The current value "10" shows as 1080p@60fps.
        waitFor(() -> shows(settings, R.string.video_definition, "1080p@60fps"));
        waitFor(() -> shows(settings, R.string.record_time, "4 MIN"));

        row(settings, R.string.video_definition).performClick();
        // Three choices remain for the four modes offered. Index 2, 720p@30fps, sends "15".
        assertEquals(Arrays.asList("2160p@30fps", "1080p@60fps", "720p@30fps"), choices());
        choose(2);
        waitFor(() -> shows(settings, R.string.video_definition, "720p@30fps"));
        assertEquals("15", camera.ly.get("2002"));
        row(settings, R.string.record_time).performClick();
        // The record times come from the camera's own menu. The value "2" shows the third option,
        // 4 MIN.
        assertEquals(Arrays.asList("OFF", "2 MIN", "4 MIN"), choices());
        choose(1);
        waitFor(() -> shows(settings, R.string.record_time, "2 MIN"));
        // Choosing index 1, 2 MIN, sets 2003 to "1", so the value is the option's index.
        assertEquals("1", camera.ly.get("2003"));
    }

    @Test
    public void qzSettingsShowTheCameraChangeItAndRestartRecordingOnBack() throws Exception {
        // Free space is 512 × 1024 × 1024 bytes, shown as 512.00MB.
        startCamera(false, true).freeSpace = 512L * 1024 * 1024;
        Activity settings = settings();
        waitFor(() -> shows(settings, R.string.device_name, "DASHCAM-5A1B"));
        waitFor(() -> shows(settings, R.string.device_version_info, "V1.0.0"));
        waitFor(() -> shows(settings, R.string.loop_recording_time, "1 MIN"));
        waitFor(() -> shows(settings, R.string.video_quality, "1080P"));
        waitFor(() -> shows(settings, R.string.device_storage_space, settings.getString(R.string.device_free_space) + " 512.00MB"));
        // With the camera's default capability, the password row is there.
        assertNotNull(row(settings, R.string.device_pwd));

        row(settings, R.string.loop_recording_time).performClick();
        assertEquals(Arrays.asList("1 MIN", "3 MIN", "5 MIN"), choices());
        choose(2);
        waitFor(() -> shows(settings, R.string.loop_recording_time, "5 MIN"));
        // The third option, 5 MIN, is stored as 2 in rec_split_duration, its index.
        assertEquals(2, (int) camera.qz.get("rec_split_duration"));
        switchOff(settings, R.string.video_watermarking);
        // Turning off the watermark sets osd to 0.
        waitFor(() -> camera.qz.get("osd") == 0);

        enter(settings, R.string.device_name, R.id.et_device_name, "CAR CAM");
        // Unlike the ly camera, the qz camera keeps the name's ordinary space.
        waitFor(() -> "CAR CAM".equals(camera.ssid));
        enter(settings, R.string.device_pwd, R.id.et_device_pwd, "abcd1234");
        waitFor(() -> "abcd1234".equals(camera.password));

        confirm(settings, R.id.btn_format_device);
        waitFor(() -> mediaEmpty(standin.StandInCamera.QZ_KINDS));
        confirm(settings, R.id.btn_reset_device);
        // Reset puts the password back to 12345678 and osd back to 1.
        waitFor(() -> "12345678".equals(camera.password) && camera.qz.get("osd") == 1);

        settings.findViewById(R.id.iv_back).performClick();
        // For the qz camera, back finishes the screen at once. The requests that follow come
        // after.
        assertTrue(settings.isFinishing());
        waitFor(() -> camera.requests.contains("GET http://192.168.169.1/app/setparamvalue?param=rec&value=1"));
        // Leaving also sends the setting exit POST.
        assertTrue(camera.requests.contains("POST http://192.168.169.1/app/setting?param=exit"));
    }

    @Test
    public void qzSettingsLeaveBlankAChoiceTheCameraGivesNoOptionFor() throws Exception {
        // no loop-recording options, and a quality value one past its two options
        startCamera(false, true).qzItems.remove("rec_split_duration");
        // rec_resolution 2 points past the two quality options the camera gives.
        camera.qz.put("rec_resolution", 2);
        Activity settings = settings();
        waitFor(() -> shows(settings, R.string.device_version_info, "V1.0.0"));
        assertTrue(shows(settings, R.string.loop_recording_time, ""));
        // Both rows stay blank instead of showing a wrong choice.
        assertTrue(shows(settings, R.string.video_quality, ""));
    }

    @Test
    public void qzCameraWithoutPasswordChangeHasNoPasswordRow() throws Exception {
        // With this capability value, the password row is left out.
        startCamera(false, true).capability = "0000000020";
        Activity settings = settings();
        waitFor(() -> shows(settings, R.string.device_version_info, "V1.0.0"));
        assertNull(row(settings, R.string.device_pwd));
    }
}
