/*
 * The start command (README): starts the app in Robolectric from the manifest's launcher activity
 * with the stand-in camera (the Ly chip, or the Qz chip with -Dchip=qz) and walks it as a
 * first-time user: the splash, the policy dialog, agree, then the home screen until it shows the
 * camera online. It prints the visible texts of each screen as it opens. Not part of `mvn test`
 * (its name matches no test pattern); run it with -Dtest=StartApp.
 */
package com.id221.camera;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;

public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        boolean qz = "qz".equals(System.getProperty("chip"));
        startCamera(!qz, qz);
        System.out.println("stand-in camera on 127.0.0.1:" + camera.port() + " as the " + (qz ? "Qz" : "Ly") + " chip, Wi-Fi " + camera.ssid);

        Activity welcome = launch();
        print(welcome.getClass().getSimpleName(), welcome.getWindow().getDecorView());

        waitFor(() -> dialog() != null);
        AlertDialog policy = (AlertDialog) dialog();
        print("policy dialog", policy.getWindow().getDecorView());
        System.out.println("> agree");
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> welcome.isFinishing());
        Activity home = next(welcome);
        print(home.getClass().getSimpleName(), home.getWindow().getDecorView());
        waitFor(() -> home.findViewById(R.id.ll_device_online).isShown());
        print(home.getClass().getSimpleName() + ", camera found", home.getWindow().getDecorView());
    }

    private static void print(String screen, android.view.View root) {
        System.out.println("== " + screen + " ==");
        for (String text : texts(root)) {
            System.out.println("   " + text);
        }
    }
}
