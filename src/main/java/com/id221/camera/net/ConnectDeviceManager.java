/*
 * Holds the single camera chip driver the app talks to and forwards device commands to it. Until a
 * chip is known, getSSID probes LyIC and QzIC at the same time. Whichever answers with an SSID is
 * stored as ic (the later one if both answer), and a failure is reported only once both probes
 * have failed. While ic is null, every other command does nothing and the URL and heartbeat
 * getters return defaults. A failed SSID query on a known chip clears ic, so the next getSSID
 * probes both chips again.
 */
package com.id221.camera.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.id221.camera.entity.IntegratedCircuit;
import com.id221.camera.entity.LyIC;
import com.id221.camera.entity.QzIC;
import com.id221.camera.utils.LogUtils;

public class ConnectDeviceManager {
    private static ConnectDeviceManager instance = null;
    private static final String TAG = "ConnectDeviceManager";
    /**
     * Null until a probe succeeds, and null again after a failed SSID query; every forwarding
     * method checks it.
     */
    private IntegratedCircuit ic = null;
    private String device_ssid = "";

    private ConnectDeviceManager(){

    }

    public static ConnectDeviceManager getInstance(){
        if (instance == null) {
            instance = new ConnectDeviceManager();
        }
        return instance;
    }

    /**
     * Counts failed probes in the current initDevice run; both callbacks compare it against 2.
     */
    private int failure_connect_count = 0;
    // Probes both chip types; whichever answers becomes the current one, failure is reported only when both fail
    private void initDevice(Handler mHandle) {
        // Clears the previous SSID and failure count before both probes start. Both callbacks run
        // on the main looper, so the shared counter is updated by one of them at a time.
        device_ssid = "";
        failure_connect_count = 0;

        LyIC lyIC = new LyIC();
        lyIC.getSSID(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    failure_connect_count += 1;
                    LogUtils.i(TAG, "LyIC init -> Failure");
                    if (failure_connect_count == 2) {
                        lyIC.sendFailureMessage(mHandle);
                    }
                }else {
                    // Each successful probe reports to the caller and makes its chip the current
                    // one.
                    device_ssid = (String)msg.obj;
                    lyIC.sendSuccessMessage(mHandle, device_ssid);
                    LogUtils.i(TAG, "LyIC init -> Success, device_ssid = " + device_ssid);
                    ic = lyIC;
                }
            }
        });

        QzIC qzIC = new QzIC();
        qzIC.getSSID(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    failure_connect_count += 1;
                    LogUtils.i(TAG, "QzIC init -> Failure");
                    if (failure_connect_count == 2) {
                        qzIC.sendFailureMessage(mHandle);
                    }
                }else {
                    device_ssid = (String)msg.obj;
                    qzIC.sendSuccessMessage(mHandle, device_ssid);
                    LogUtils.i(TAG, "QzIC init -> Success, device_ssid = " + device_ssid);
                    ic = qzIC;
                }
            }
        });

    }

    /**
     * Returns an empty string when no chip is known; callers compare the name to choose request
     * formats.
     */
    public String getCurrentICName() {
        if (this.ic == null) {
            return "";
        }
        return this.ic.getCurrentICName();
    }

    public void getSSID(Handler mHandle) {
        if (ic == null) {
            // With no chip yet, probing both kinds replaces the plain SSID query and reports to
            // the same handler.
            initDevice(mHandle);
            return;
        }
        ic.getSSID(new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // ic may have been cleared by another failed query before this reply arrives.
                if (ic == null) {
                    LogUtils.i(TAG, "ic.getSSID ic is null");
                    return;
                }
                if (msg.what == RequestInfo.codeFailure) {
                    LogUtils.i(TAG, "ic.getSSID -> Failure");
                    ic.sendFailureMessage(mHandle);

                    // Dropping the chip forces a fresh probe of both kinds on the next getSSID.
                    ic = null;
                }else {
                    device_ssid = (String) msg.obj;
                    LogUtils.i(TAG, "ic.getSSID -> Success, device_ssid = " + device_ssid);
                    ic.sendSuccessMessage(mHandle, device_ssid);
                }
            }
        });
    }

    public void syncLocalTime(Handler mHandle) {
        if (ic == null) return;

        ic.syncLocalTime(mHandle);
    }

    public void sendHeartbeatPackage(Handler mHandle) {
        if (ic == null) return;

        ic.sendHeartbeatPackage(mHandle);
    }

    public void ready2CamLive(Handler mHandle) {
        if (ic == null) return;

        ic.ready2CamLive(mHandle);
    }

    public void ready2RemoteFile(Handler mHandle) {
        if (ic == null) return;

        ic.ready2RemoteFile(mHandle);
    }
    
    public void quit2RemoteFile(Handler mHandle) {
        if (ic == null) return;

        ic.quit2RemoteFile(mHandle);
    }

    public void takePicture(Handler mHandle) {
        if (ic == null) return;

        ic.takePicture(mHandle);
    }

    public void stopMovieRecordToSettings(Handler mHandle) {
        if (ic == null) return;

        ic.stopMovieRecordToSettings(mHandle);
    }

    public void getFileList(String videoType, Handler mHandle) {
        if (ic == null) return;

        ic.getFileList(videoType, mHandle);
    }

    /**
     * Fallback stream URL used while no chip is known.
     */
    public String getFrontCamLiveURL() {
        if (ic == null) return "rtsp://192.168.1.254";

        return ic.getFrontCamLiveURL();
    }
    public String getBackCamLiveURL() {
        if (ic == null) return "rtsp://192.168.1.254";

        return ic.getBackCamLiveURL();
    }

    public long getHeartbeatPeriod() {
        // Default period of 30000 ms while no chip is known.
        if (ic == null) return 30000L;

        return ic.getHeartbeatPeriod();
    }

    public void getBatteryState(Handler handler) {
        if (ic == null) return;

        ic.getBatteryState(handler);

    }

}
