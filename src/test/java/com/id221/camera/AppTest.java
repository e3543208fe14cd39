/*
 * Base of the tests and of the start command: the app runs in Robolectric from its manifest, the
 * stand-in camera runs on 127.0.0.1 with a copy of a small media folder, and the JVM's proxy
 * properties point the app's HTTP at it. Replies arrive on OkHttp's threads, so waitFor runs the
 * main looper (and its delayed tasks) until a condition holds.
 */
package com.id221.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.id221.camera.activity.MainActivity;
import com.id221.camera.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected StandInCamera camera;

    /**
     * Starts the stand-in as the Ly chip, the Qz chip or both, with one video of each video kind
     * and one photo per chip, and forgets the chip the app found before (ConnectDeviceManager
     * keeps it for the whole process).
     */
    protected StandInCamera startCamera(boolean ly, boolean qz) throws Exception {
        File media = tmp.newFolder("media");
        for (String kind : StandInCamera.LY_KINDS) {
            media(kind, kind.equals("Photo") ? "20260102_080000.JPG" : "20260101_12000" + kind.length() + ".MP4");
        }
        for (String kind : StandInCamera.QZ_KINDS) {
            media(kind, kind.equals("event") ? "20260102_080000.JPG" : "20260101_12000" + kind.length() + ".TS");
        }
        Field instance = Class.forName("com.id221.camera.net.ConnectDeviceManager").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        camera = new StandInCamera(ly, qz, media);
        camera.useAsProxy();
        return camera;
    }

    /** A file of patterned bytes added to the stand-in's media folder. */
    protected File media(String kind, String name) throws IOException {
        File file = new File(tmp.getRoot(), "media/" + kind + "/" + name);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[300 * 1024 + name.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + name.hashCode());
        }
        return Files.write(file.toPath(), bytes).toFile();
    }

    /** Home with the camera online (the permission reminder handled), a row tapped: the screen it opens. */
    protected static Activity fromOnlineHome(int row) throws Exception {
        SPUtil.saveCheckedPermission(RuntimeEnvironment.getApplication());
        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> home.findViewById(R.id.ll_device_online).isShown());
        home.findViewById(row).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home);
    }

    /** The live view's REC blink restarts itself for ever: running frames would keep the looper busy. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopCamera() {
        if (camera != null) {
            camera.close();
        }
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until the condition holds. The limit is
     * a minute of real time: a fresh JVM on a busy machine is slow to answer its first screen.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the manifest's launcher activity, as the system does when the user starts the app. */
    protected static Activity launch() throws Exception {
        return open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    protected static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The screen stopped with its state saved and made anew from that state, as after a rotation. */
    protected static <T extends Activity> Activity recreated(ActivityController<T> controller, Class<T> type) {
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        return Robolectric.buildActivity(type).setup(state).get();
    }

    /** The next activity the given one started, opened. */
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return open(intent);
    }

    /** The dialog shown last, if it is still showing. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts a user sees in the view tree (and the page a web view shows). */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            texts.add("[page " + ((WebView) view).getUrl() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
