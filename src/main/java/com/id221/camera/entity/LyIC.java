/*
 * Drives one camera chip family over HTTP GET requests to its fixed local web server. It
 * implements the IntegratedCircuit operations the app calls: reading the SSID, syncing the clock,
 * heartbeat, switching between live recording and file playback, taking photos, listing files and
 * reading the battery level. Every request goes through the ApiCaller singleton with a fresh
 * Handler bound to the main looper, so each reply is handled on the main thread. A reply whose
 * what is 404 is forwarded as failure to the caller's Handler through sendFailureMessage, and any
 * other reply counts as success. Multi-step operations start each request from the previous
 * reply's success branch, so steps run strictly in order and stop at the first failure.
 */
package com.id221.camera.entity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.id221.camera.net.ApiCaller;
import com.id221.camera.net.RequestInfo;
import com.id221.camera.utils.DateUtils;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.XmlParseUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Ly芯片实例实现源代码
 */
public class LyIC extends IntegratedCircuit {
    /**
     * Also returned by getCurrentICName, so this string identifies the chip as well as tagging log
     * lines.
     */
    public static final String TAG = "LyIntegratedCircuit";

    /**
     * Asks the camera for its Wi-Fi settings and extracts the SSID and PASSPHRASE elements from
     * the XML reply. Only the SSID string is passed to mHandle, and the passphrase is used solely
     * in the log line. This request passes codeGetSSID (20001) as the last argument to
     * doHttpRequest, the value getFileList passes too, while every other request here passes
     * codeSuccess.
     */
    @Override
    public void getSSID(final Handler mHandle) {
        // 1.getSSID
        String urlGetSSID = RequestInfo.urlGetSSID;
        ApiCaller.getInstance().doHttpRequest(urlGetSSID, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Only 404 is checked; any other what value is taken as a successful reply whose
                // obj holds the response body as a String.
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else {
                    String str_result = (String) msg.obj;
                    List<String> keyList = new ArrayList<>();
                    keyList.add("SSID");
                    keyList.add("PASSPHRASE");
                    // The parser is given just the two wanted tag names; if a tag is absent,
                    // Map.get below yields null, and that null is what reaches mHandle.
                    Map<String, String> keyValue = XmlParseUtil.parseXMLWithPull(str_result, keyList);
                    final String value_ssid = keyValue.get("SSID");
                    final String value_pwd = keyValue.get("PASSPHRASE");
                    sendSuccessMessage(mHandle, value_ssid);

                    LogUtils.i(TAG, "getSSID -> value_ssid:" + value_ssid + " \n value_pwd:" + value_pwd);
                }
            }
        }, RequestInfo.codeGetSSID);
    }

    /**
     * Reads the phone's clock once, so the date and the time describe the same instant. They are
     * sent to the camera as two separate commands, each carrying the string DateUtils formats.
     */
    @Override
    public void syncLocalTime(final Handler mHandle) {
        Date date = new Date();
        String local_YearMonthDay = DateUtils.getYearMonthDay(date);
        String local_HourMinuteSecond = DateUtils.getHourMinuteSecond(date);
        String urlSyncDate = RequestInfo.urlSetDate + local_YearMonthDay;
        // Both requests below are fired immediately, and the time request is not chained to the
        // date request's reply. Their order at the camera is therefore not enforced here, and each
        // request reports its own success or failure to mHandle.
        String urlSyncTime = RequestInfo.urlSetTime + local_HourMinuteSecond;

        // 1.同步日期到相机
        ApiCaller.getInstance().doHttpRequest(urlSyncDate, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    sendSuccessMessage(mHandle, null);
            }
        }, RequestInfo.codeSuccess);
        // 2.同步时间到相机
        ApiCaller.getInstance().doHttpRequest(urlSyncTime, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    sendSuccessMessage(mHandle, null);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Sends one keep-alive request. Only a 404 is reported to mHandle; a successful reply produces
     * no message, so callers hear from the heartbeat only when it fails.
     */
    @Override
    public void sendHeartbeatPackage(final Handler mHandle) {
        String urlSendHeartBeat = RequestInfo.urlHeartbeatPackage;
        ApiCaller.getInstance().doHttpRequest(urlSendHeartBeat, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Interval between heartbeats: 10 * 1000 = 10000, the same value QzIC returns.
     */
    @Override
    public long getHeartbeatPeriod() {
        return 10 * 1000;
    }

    /**
     * Front and back live URLs are identical, so both views open the same RTSP stream on the
     * device's server.
     */
    @Override
    public String getFrontCamLiveURL() {
        return "rtsp://192.168.1.254";
    }

    @Override
    public String getBackCamLiveURL() {
        return "rtsp://192.168.1.254";
    }

    /**
     * Puts the device into live recording through a three-step chain: enter recording mode
     * (par=1), then startMovieLive, then startMovieRecord. A 404 at any step sends one failure
     * message and ends the chain. mHandle gets a success message only after the last step
     * succeeds.
     */
    @Override
    public void ready2CamLive(final Handler mHandle) {
        // Take a video for the front camera.
        // 1.Enter recording mode
        String urlEnter2RecMode = RequestInfo.urlModeChangeMovie;
        ApiCaller.getInstance().doHttpRequest(urlEnter2RecMode, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    startMovieLive(mHandle);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Second step of ready2CamLive. It sends the same URL as rtStartMovieLive, and on success it
     * continues into startMovieRecord instead of reporting.
     */
    private void startMovieLive(final Handler mHandle) {
        // 2.start the live view of the recording
        String urlStartMovieLive = RequestInfo.urlMovieLiveStart;
        ApiCaller.getInstance().doHttpRequest(urlStartMovieLive, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    startMovieRecord(mHandle);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Final step of ready2CamLive. The par=1 command here is reversed by the par=0 form sent from
     * stopMovieRecord and stopMovieRecordToSettings.
     */
    private void startMovieRecord(final Handler mHandle) {
        // 3.start recording
        String urlStartMovieRec = RequestInfo.urlMovieRecordStart;
        ApiCaller.getInstance().doHttpRequest(urlStartMovieRec, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    sendSuccessMessage(mHandle, null);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Sends the capture command; mHandle gets failure on 404 and success otherwise.
     */
    @Override
    public void takePicture(final Handler mHandle) {
        // Take a photo for the front camera.
        String urlTakePhoto = RequestInfo.urlTriggerRAWencode;
        ApiCaller.getInstance().doHttpRequest(urlTakePhoto, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    sendSuccessMessage(mHandle, null);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Switches to file playback with the mode command at par=2, then stops recording and then live
     * view. This reverses the start order of ready2CamLive, and mHandle gets success only after
     * stopMovieLive succeeds.
     */
    @Override
    public void ready2RemoteFile(final Handler mHandle) {
        // Enter playback mode for the front camera.
        String urlEnter2PlaybackMode = RequestInfo.urlModeChangePlayback;
        ApiCaller.getInstance().doHttpRequest(urlEnter2PlaybackMode, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    stopMovieRecord(mHandle);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Middle step of ready2RemoteFile; on success it continues to stopMovieLive rather than
     * reporting.
     */
    private void stopMovieRecord(final Handler mHandle) {
        // 1.stop recording
        String urlStopMovieRec = RequestInfo.urlMovieRecordStop;
        ApiCaller.getInstance().doHttpRequest(urlStopMovieRec, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    stopMovieLive(mHandle);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Last step of the playback switch, and the only step on that path that sends success.
     */
    private void stopMovieLive(final Handler mHandle) {
        // 2.stop viewing the recorded screen
        String urlStopMovieLive = RequestInfo.urlMovieLiveStop;
        ApiCaller.getInstance().doHttpRequest(urlStopMovieLive, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    sendSuccessMessage(mHandle, null);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Leaves playback by sending the same three commands as ready2CamLive: mode par=1, live par=1,
     * record par=1. It goes through the rt-prefixed copies of startMovieLive and startMovieRecord,
     * which send identical URLs and report the same way.
     */
    @Override
    public void quit2RemoteFile(final Handler mHandle) {
        // 1.enter recording mode
        String urlEnterRecMode = RequestInfo.urlModeChangeMovie;
        ApiCaller.getInstance().doHttpRequest(urlEnterRecMode, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    rtStartMovieLive(mHandle);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Second step of quit2RemoteFile; continues to rtStartMovieRecord on success.
     */
    private void rtStartMovieLive(final Handler mHandle) {
        // 2.start the live view of the recording
        String urlStartMovieLive = RequestInfo.urlMovieLiveStart;
        ApiCaller.getInstance().doHttpRequest(urlStartMovieLive, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    rtStartMovieRecord(mHandle);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Final step of quit2RemoteFile and the only step there that sends success.
     */
    private void rtStartMovieRecord(final Handler mHandle) {
        // 3.start recording
        String urlStartMovieRec = RequestInfo.urlMovieRecordStart;
        ApiCaller.getInstance().doHttpRequest(urlStartMovieRec, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    sendSuccessMessage(mHandle, null);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * A single request with no chaining: it stops recording with par=0 and reports the result.
     * Unlike ready2RemoteFile, it leaves the mode and the live view as they are.
     */
    @Override
    public void stopMovieRecordToSettings(Handler mHandle) {
        // 停止当前的录像任务，跳转至相机的设置页面需要调用
        // 1.stop recording
        String urlStopMovieRec = RequestInfo.urlMovieRecordStop;
        ApiCaller.getInstance().doHttpRequest(urlStopMovieRec, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    sendSuccessMessage(mHandle, null);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Fetches the camera's full file listing, parsed from XML into FileInfo objects, and keeps
     * only entries whose furl contains the folder segment for currentVideoType. For example, with
     * kVideoWarningType an entry whose furl contains /SOS/ is kept, while /Movie/ and /Photo/
     * entries are dropped. An unrecognised type string yields an empty list that is still sent as
     * success, and a null type throws at equals.
     */
    @Override
    public void getFileList(final String currentVideoType, final Handler mHandle) {
        String urlGetFileList = RequestInfo.urlFileList;
        ApiCaller.getInstance().doHttpRequest(urlGetFileList, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else {
                    String str_result = (String) msg.obj;
                    List<FileInfo> fileInfos = new ArrayList<>();
                    List<FileInfo> fileInfosTemp = XmlParseUtil.parseXMLWithPull(str_result);
                    for (FileInfo info : fileInfosTemp) {
                        // Matching is a plain substring test on the whole furl, so the segment may
                        // appear anywhere in the path. Kept entries stay in the order the parser
                        // returned them.
                        if (currentVideoType.equals(FileInfo.kVideoNormalType) && info.getFurl().contains("/Movie/")) {
                            fileInfos.add(info);
                        } else if (currentVideoType.equals(FileInfo.kVideoWarningType) && info.getFurl().contains("/SOS/")) {
                            fileInfos.add(info);
                        } else if (currentVideoType.equals(FileInfo.kTakePhotoType) && info.getFurl().contains("/Photo/")) {
                            fileInfos.add(info);
                        }
                    }
                    // Sent even when nothing matched, so callers must treat an empty list as a
                    // normal result.
                    sendSuccessMessage(mHandle, fileInfos);
                }
            }
        }, 20001);
    }

    /**
     * Reads the battery level from the XML element Value and passes it to mHandle as the raw
     * string, with no numeric parsing. If the element is missing, the message carries null.
     */
    @Override
    public void getBatteryState(final Handler mHandle) {
        String urlGetBatValue = RequestInfo.urlGetBatteryState;
        ApiCaller.getInstance().doHttpRequest(urlGetBatValue, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    sendFailureMessage(mHandle);
                } else {
                    String str_XmlData = (String) msg.obj;
                    List<String> queryKeys = new ArrayList<>();
                    queryKeys.add("Value");
                    String batteryValue = XmlParseUtil.parseXMLWithPull(str_XmlData, queryKeys).get("Value");
                    sendSuccessMessage(mHandle, batteryValue);

                    LogUtils.i(TAG, "getBatteryState -> value = " + batteryValue);
                }
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Returns TAG, so callers identifying the chip compare against LyIntegratedCircuit.
     */
    @Override
    public String getCurrentICName() {
        return TAG;
    }

}
