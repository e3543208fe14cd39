/*
 * Implements the same IntegratedCircuit operations for a second chip family, whose device server
 * exposes named endpoints under /app and answers in JSON. Most commands go out through
 * ApiCaller.doPostRequest, while the media-info, device-attribute and file-list reads use
 * doHttpRequest. All replies are delivered to new Handlers on the main looper. As in LyIC, a reply
 * with what 404 becomes sendFailureMessage on the caller's Handler and anything else counts as
 * success. Multi-step operations start each request only from the previous one's success branch.
 * Moving between recording, playback and settings toggles the rec parameter between 1 and 0 around
 * the mode changes.
 */
package com.id221.camera.entity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.id221.camera.net.ApiCaller;
import com.id221.camera.net.M1RequestInfo;
import com.id221.camera.net.RequestInfo;
import com.id221.camera.utils.DateUtils;
import com.id221.camera.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Qz芯片实例实现源代码
 * Status heartbeat package (10s period)
 */
public class QzIC extends IntegratedCircuit {
    /**
     * Returned by getCurrentICName, so it identifies this chip as well as tagging log lines.
     */
    public static final String TAG = "QzIntegratedCircuit";

    /**
     * Issues two independent GET requests at once. The first, to getmediainfo, is only parsed and
     * logged and never reports to mHandle. The second reads getdeviceattr, takes the ssid string
     * from its info object and passes it to mHandle.
     */
    @Override
    public void getSSID(final Handler mHandle) {
        String urlGetMediaInfo = M1RequestInfo.urlGetMediaInfo;
        ApiCaller.getInstance().doHttpRequest(urlGetMediaInfo, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    LogUtils.i(TAG, "urlGetMediaInfo -> codeFailure");
                } else {
                    String str_result = (String) msg.obj;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(str_result);
                        LogUtils.i(TAG, "getSSID -> urlGetMediaInfo.json_obj:" + jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, RequestInfo.codeSuccess);

        // A.ssid
        String urlGetSSID = M1RequestInfo.urlGetSSID;
        ApiCaller.getInstance().doHttpRequest(urlGetSSID, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    sendFailureMessage(mHandle);
                } else {
                    String str_result = (String) msg.obj;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(str_result);
                        LogUtils.i(TAG, "getSSID -> urlGetSSID.json_obj:" + jsonObject);
                        // Expected body shape is an object with an info object that holds ssid.
                        // getJSONObject and getString throw JSONException when a key is absent, so
                        // sendSuccessMessage is reached only when both keys exist; else failure.
                        JSONObject jsonObjectSSID = jsonObject.getJSONObject("info");
                        String value_ssid = jsonObjectSSID.getString("ssid");
                        sendSuccessMessage(mHandle, value_ssid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendFailureMessage(mHandle);
                    }
                }
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Sends the date and time in one POST. The DateUtils strings lose every '-' and ':' and are
     * joined date first into a single date parameter, so the camera gets one value instead of the
     * two commands LyIC sends.
     */
    @Override
    public void syncLocalTime(final Handler mHandle) {
        Date date = new Date();
        String local_YearMonthDay = DateUtils.getYearMonthDay(date);
        String local_HourMinuteSecond = DateUtils.getHourMinuteSecond(date);
        String urlSyncTime = M1RequestInfo.urlSetTime + local_YearMonthDay.replace("-", "") + local_HourMinuteSecond.replace(":", "");

        // 1.同步日期到相机
        ApiCaller.getInstance().doPostRequest(urlSyncTime, new Handler(Looper.getMainLooper()) {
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
     * Polls the rec parameter as the keep-alive. The reply body is not read, and only a 404
     * reaches mHandle.
     */
    @Override
    public void sendHeartbeatPackage(final Handler mHandle) {
        // 发送心跳包接口
        String urlSendHeartBeat = M1RequestInfo.urlHeartbeatPackage;
        ApiCaller.getInstance().doPostRequest(urlSendHeartBeat, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * 10 * 1000 = 10000, matching the 10 s status heartbeat noted in the class comment.
     */
    @Override
    public long getHeartbeatPeriod() {
        return 10 * 1000;
    }

    /**
     * Both live URLs point at the same RTSP root, so front and back share one stream.
     */
    @Override
    public String getFrontCamLiveURL() {
        return "rtsp://192.168.169.1";
    }

    @Override
    public String getBackCamLiveURL() {
        return "rtsp://192.168.169.1";
    }

    /**
     * Two-step chain: enterrecorder, then startMovieRecord, which sets rec to 1. Success is
     * reported only after the second step.
     */
    @Override
    public void ready2CamLive(final Handler mHandle) {
        // 1.进入录像模式
        String urlEnterRecorder = M1RequestInfo.urlModeRecorderEnter;
        ApiCaller.getInstance().doPostRequest(urlEnterRecorder, new Handler(Looper.getMainLooper()) {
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
     * Shared by ready2CamLive and quit2RemoteFile as the final step: it turns recording on and
     * sends the success message.
     */
    private void startMovieRecord(final Handler mHandle) {
        // 2.开始录像
        String urlStartMovieRec = M1RequestInfo.urlMovieRecordStart;
        ApiCaller.getInstance().doPostRequest(urlStartMovieRec, new Handler(Looper.getMainLooper()) {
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
     * Posts the snapshot command; mHandle gets failure on 404 and success otherwise.
     */
    @Override
    public void takePicture(final Handler mHandle) {
        // Take a photo for the front camera.
        String urlTakePhoto = M1RequestInfo.urlTriggerRAWencode;
        ApiCaller.getInstance().doPostRequest(urlTakePhoto, new Handler(Looper.getMainLooper()) {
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
     * Recording is stopped first by setting rec to 0. Only on success does startPlaybackMode enter
     * playback, and that step sends the single success message.
     */
    @Override
    public void ready2RemoteFile(final Handler mHandle) {
        // Enter playback mode for the front camera.
        String urlStopMovieRec = M1RequestInfo.urlMovieRecordStop;
        ApiCaller.getInstance().doPostRequest(urlStopMovieRec, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    startPlaybackMode(mHandle);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Second step of ready2RemoteFile. It posts playback?param=enter, the counterpart of the
     * param=exit request sent by quit2RemoteFile.
     */
    private void startPlaybackMode(final Handler mHandle) {
        // 进入播放模式
        String urlEnter2PlaybackMode = M1RequestInfo.urlModePlaybackEnter;
        ApiCaller.getInstance().doPostRequest(urlEnter2PlaybackMode, new Handler(Looper.getMainLooper()) {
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
     * Reverses ready2RemoteFile in three steps. It exits playback, then posts enterrecorder inline
     * with the same URL ready2CamLive uses, then reuses startMovieRecord. A failure at any step
     * sends one failure message and ends the chain.
     */
    @Override
    public void quit2RemoteFile(final Handler mHandle) {
        // 播放模式的退出
        String urlExit2Playback = M1RequestInfo.urlModePlaybackExit;
        ApiCaller.getInstance().doPostRequest(urlExit2Playback, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else {
                    // 1.进入录像模式
                    String urlEnterRecorder = M1RequestInfo.urlModeRecorderEnter;
                    ApiCaller.getInstance().doPostRequest(urlEnterRecorder, new Handler(Looper.getMainLooper()) {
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
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Switches recording off with rec=0 before toSettings enters settings mode. mHandle hears
     * success only after both requests succeed.
     */
    @Override
    public void stopMovieRecordToSettings(Handler mHandle) {
        // 用于进入设置界面前，将正在录像的视频停下来。
        String urlStopMovieRec = M1RequestInfo.urlMovieRecordStop;
        ApiCaller.getInstance().doPostRequest(urlStopMovieRec, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else
                    // 2.进入设置界面
                    toSettings(mHandle);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Second step of stopMovieRecordToSettings; posts setting?param=enter and reports the outcome.
     */
    private void toSettings(final Handler mHandle) {
        String urlEnter2Settings = M1RequestInfo.urlModeSettingEnter;
        ApiCaller.getInstance().doPostRequest(urlEnter2Settings, new Handler(Looper.getMainLooper()) {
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
     * Chooses the server folder from currentVideoType: loop by default, emr for kVideoWarningType,
     * event for kTakePhotoType. It requests entries 0 through 99999 in one call; for example,
     * kTakePhotoType builds folder=event&start=0&end=99999. Any other type string keeps loop, but
     * the filter below then expands no folder for it and sends the empty list.
     */
    @Override
    public void getFileList(final String currentVideoType, final Handler mHandle) {
        // 1.循环视频、2.紧急事件视频、3.拍照图片
        String folderName = "loop";
        String urlGetFileList = "http://192.168.169.1/app/getfilelist?folder=" + folderName + "&start=0&end=99999";
        // The two ifs are independent, but the type string can equal at most one constant, so at
        // most one override applies.
        if (currentVideoType.equals(FileInfo.kVideoWarningType)) {
            folderName = "emr";
            urlGetFileList = "http://192.168.169.1/app/getfilelist?folder=" + folderName + "&start=0&end=99999";
        }
        if (currentVideoType.equals(FileInfo.kTakePhotoType)) {
            folderName = "event";
            urlGetFileList = "http://192.168.169.1/app/getfilelist?folder=" + folderName + "&start=0&end=99999";
        }
        ApiCaller.getInstance().doHttpRequest(urlGetFileList, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure)
                    sendFailureMessage(mHandle);
                else {
                    String str_result = (String) msg.obj;
                    LogUtils.i(TAG, "getFileList str_result -> " + str_result);

                    List<FileInfo> fileInfos = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(str_result);
                        // A result of 0 means the listing succeeded; any other value is reported
                        // as failure without reading info.
                        int result = jsonObject.getInt("result");
                        if (result == 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("info");
                            // An empty info array still counts as success and sends the empty
                            // list, because no handleFileType call would otherwise send anything.
                            if (jsonArray.length() == 0) {
                                sendSuccessMessage(mHandle, fileInfos);
                            } else {
                                // Each info element describes one folder with its own files array,
                                // and only the folder matching the requested type is expanded. For
                                // kVideoWarningType, a loop element is skipped and an emr element
                                // is expanded.
                                boolean matched = false;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                                    String folder = jsonItem.getString("folder");
                                    if (currentVideoType.equals(FileInfo.kVideoNormalType) && folder.equals("loop")) {
                                        // handleFileType appends to the shared fileInfos and sends
                                        // it each time. If several info elements match, mHandle
                                        // receives one success message per match, each carrying
                                        // the cumulative list.
                                        handleFileType(folder, jsonItem, fileInfos, mHandle);
                                    } else if (currentVideoType.equals(FileInfo.kVideoWarningType) && folder.equals("emr")) {
                                        handleFileType(folder, jsonItem, fileInfos, mHandle);
                                    } else if (currentVideoType.equals(FileInfo.kTakePhotoType) && folder.equals("event")) {
                                        handleFileType(folder, jsonItem, fileInfos, mHandle);
                                    } else {
                                        continue;
                                    }
                                    matched = true;
                                }
                                // No element for the requested folder: the empty list, as above.
                                if (!matched) {
                                    sendSuccessMessage(mHandle, fileInfos);
                                }
                            }
                        } else {
                            sendFailureMessage(mHandle);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendFailureMessage(mHandle);
                    }
                }
            }
        }, 20001);
    }

    /**
     * Converts every entry of jsonItem's files array into a FileInfo tagged with the folder name
     * and appends it to the caller's list. It then sorts the whole list and sends it as success. A
     * missing or mistyped field raises JSONException, and failure is sent instead.
     */
    private void handleFileType(String folder, JSONObject jsonItem, List<FileInfo> fileInfos, Handler mHandle) {
        try {
            JSONArray jsonArray_inner = jsonItem.getJSONArray("files");
            for (int i_inner = 0; i_inner < jsonArray_inner.length(); i_inner++) {
                JSONObject jsonItem_inner = jsonArray_inner.getJSONObject(i_inner);
                String name = jsonItem_inner.getString("name");
                int duration = jsonItem_inner.getInt("duration");
                long size = jsonItem_inner.getLong("size");
                long createtime = jsonItem_inner.getLong("createtime");
                // createtimestr is read with getLong, like createtime, so a value that cannot be
                // coerced to a number throws here.
                long createtimestr = jsonItem_inner.getLong("createtimestr");
                int type = jsonItem_inner.getInt("type");
                FileInfo info = new FileInfo(folder, name, duration, size, createtime, createtimestr, type);
                fileInfos.add(info);
            }
            // 按文件名倒序给fileInfos列表排序
            Collections.sort(fileInfos, (o1, o2) -> o2.getName().compareTo(o1.getName()));
            sendSuccessMessage(mHandle, fileInfos);
        } catch (JSONException e) {
            e.printStackTrace();
            sendFailureMessage(mHandle);
        }
    }

    @Override
    public void getBatteryState(final Handler mHandle) {
    }

    /**
     * Returns TAG, so callers identifying the chip compare against QzIntegratedCircuit.
     */
    @Override
    public String getCurrentICName() {
        return TAG;
    }

}
