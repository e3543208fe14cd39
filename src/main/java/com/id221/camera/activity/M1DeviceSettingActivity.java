/*
 * Shows and edits the camera device's settings through HTTP requests to the device, with every
 * reply handled on a Handler bound to the main looper so it can update views directly. Loading
 * runs as a chain: the option lists come first, then the current values (whose labels are indices
 * into those lists), and only after that free space and device attributes; a capability query runs
 * alongside and may remove the password row. Taps and switches reported by the adapter become
 * setparamvalue or setwifi requests, and a success updates the int status fields that the getters
 * read as indices into the option arrays. Leaving the screen always sends an exit request followed
 * by one that turns recording back on.
 */
package com.id221.camera.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.id221.camera.R;
import com.id221.camera.adapter.M1DeviceSettingAdapter;
import com.id221.camera.base.BaseActivity;
import com.id221.camera.net.ApiCaller;
import com.id221.camera.net.M1RequestInfo;
import com.id221.camera.net.RequestInfo;
import com.id221.camera.utils.DialogUtils;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.ToastHelper;
import com.id221.camera.utils.WifiUtils;
import com.id221.camera.widget.AppleAlertDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备设置
 */

public class M1DeviceSettingActivity extends BaseActivity {
    public static final String TAG = "M1DeviceSettingActivityURL";

    private RecyclerView rv_settings;
    private M1DeviceSettingAdapter mAdapter;
    /**
     * Each status field holds -1 until the device reports a value. For list settings it is an
     * index into the matching array below. For switch settings it is the 0 or 1 sent by
     * didSwitchCell.
     */
    public int sound_record_status = -1;
    public int time_imprint_status = -1;
    public int video_mirror = -1;
    public int front_cam_rotation_status = -1;
    public int back_cam_image_status = -1;
    /**
     * Stays null until handleMenuConfigInfo fills it from the "items" of the matching entry in the
     * getparamitems reply.
     */
    public String[] record_duration_arr;
    public int record_duration_status = -1;
    public String[] video_definition_arr;
    public int video_definition_status = -1;
    public String[] g_sensor_arr;
    public int g_sensor_status = -1;
    public String[] lapse_photography_arr;
    public int lapse_photography_status = -1;
    public String[] time_lapse_photography_arr;
    public int time_lapse_photography_status = -1;
    public String[] time_format_arr;
    public int time_format_status = -1;
    public String[] date_format_arr;
    public int date_format_status = -1;

    /**
     * Turns the stored index into its label. For example, items ["1min","3min"] with status 1 give
     * "3min". A status of -1, a missing list or a status past its end gives an empty label, as
     * when the option-list request failed before handleMenuList calls it.
     */
    public String getRecordDuration() {
        if (record_duration_status == -1 || record_duration_arr == null || record_duration_arr.length <= record_duration_status) return "";
        return record_duration_arr[record_duration_status];
    }

    /**
     * Returns an empty label while no option list has arrived. With exactly one option, that
     * option is returned whatever the status. Otherwise the status picks the entry, so
     * ["720P","1080P"] with status 0 gives "720P".
     */
    public String getVideoDefinition() {
        if (video_definition_arr == null) return "";
        if (video_definition_arr.length == 1) {
            return video_definition_arr[0];
        }

        if (video_definition_arr.length <= video_definition_status) {
            return "";
        }

        return (video_definition_status == -1 || video_definition_arr.length == 0) ? "" : video_definition_arr[video_definition_status];
    }

    public String getGSensor() {
        return g_sensor_status == -1 ? "" : g_sensor_arr[g_sensor_status];
    }

    public String getLapsePhotography() {
        return lapse_photography_status == -1 ? "" : lapse_photography_arr[lapse_photography_status];
    }

    public String getTimeLapsePhotography() {
        return time_lapse_photography_status == -1 ? "" : time_lapse_photography_arr[time_lapse_photography_status];
    }

    public String getTimeFormat() {
        return time_format_status == -1 ? "" : time_format_arr[time_format_status];
    }

    public String getDateFormat() {
        return date_format_status == -1 ? "" : date_format_arr[date_format_status];
    }

    /**
     * Loading dialog shared by every request on this screen. Each new request overwrites it, and
     * the matching callback closes whatever the field holds at that moment.
     */
    private Dialog mLoadingDialog;
    /**
     * One alert dialog is reused for every confirmation. Each use reconfigures it with setGone,
     * setMsg and the buttons before show.
     */
    private AppleAlertDialog myDialog;

    /**
     * Tell onChangeDeviceInfo which of the two input fields the dialog edits and which request its
     * confirm button sends.
     */
    private final String kChangeDeviceName = "kChangeDeviceName";
    private final String kChangeDevicePwd = "kChangeDevicePwd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        // initView runs first because initData's callbacks read mAdapter's command constants and
        // push rows into it.
        initView();
        initData();
    }

    private void initView() {
        myDialog = new AppleAlertDialog(this).builder();

        findViewById(R.id.iv_back).setOnClickListener(v -> {
            apiSaveMenuSettingsAndToLive();
        });

        rv_settings = findViewById(R.id.rv_settings);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_settings.setLayoutManager(linearLayoutManager);

        // Cells identify themselves by a command string. Only the name, password and the two list
        // settings open dialogs here, and any other tapped command is ignored.
        mAdapter = new M1DeviceSettingAdapter(this, new M1DeviceSettingAdapter.M1DeviceSettingOnClickListener() {
            @Override
            public void didClickCell(String cmd) {
                if (cmd.equals(mAdapter.kCmdDeviceInfo)) {
                    onChangeDeviceInfo(kChangeDeviceName);
                } else if (cmd.equals(mAdapter.kCmdDevicePassword)) {
                    onChangeDeviceInfo(kChangeDevicePwd);
                } else if (cmd.equals(mAdapter.kCmdRecordDuration)) {
                    onChangeRecordDuration();
                } else if (cmd.equals(mAdapter.kCmdVideoDefinition)) {
                    onChangeVideoDefinition();
                }
            }

            @Override
            public void didSwitchCell(String cmd, CompoundButton buttonView, boolean isChecked) {
                // A switch is sent straight to the device as value 1 for checked or 0 for
                // unchecked, under the cell's own command name.
                requestChangeDeviceStatus(cmd, isChecked ? 1 : 0);
            }
        });
        rv_settings.setAdapter(mAdapter);


        findViewById(R.id.btn_format_device).setOnClickListener(v -> {
            onFormatDevice();
        });

        findViewById(R.id.btn_reset_device).setOnClickListener(v -> {
            onResetDevice();
        });
    }

    private void initData() {
        getMenuConfigInfo();

        // The capability query is independent of the menu chain started above. A failure is only
        // logged, so the password row stays.
        ApiCaller.getInstance().doPostRequest(M1RequestInfo.urlGetCapability, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    LogUtils.d(TAG, "M1RequestInfo.urlGetCapability RequestInfo = codeFailure");
                    return;
                }

                String str_result = (String) msg.obj;
                try {
                    JSONObject json_obj = new JSONObject(str_result);
                    if (!json_obj.has("info")) {
                        return;
                    }

                    JSONObject info = json_obj.getJSONObject("info");

                    if (!info.has("value")) {
                        return;
                    }

                    String current_value = info.getString("value");
                    // The length check makes index 8 (the ninth character) safe to read.
                    // Character.getNumericValue returns -1 for characters that are not digits, so
                    // those never match 2.
                    if (current_value.length() > 8) {
                        // 第8位字符
                        char character = current_value.charAt(8);
                        int digit = Character.getNumericValue(character);
                        LogUtils.d(TAG, "第8位数字是："+digit);
                        if(digit == 2){
                            // 此类设备不支持修改 WiFi 密码
                            mAdapter.removeDevicePWD();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, RequestInfo.codeSuccess);
    }

    private void getMenuConfigInfo() {
        // First link of the loading chain, which fetches the list of choices for each list
        // setting.
        ApiCaller.getInstance().doPostRequest(M1RequestInfo.urlGetParamItems, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(M1DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    String str_result = (String) msg.obj;
                    LogUtils.i(TAG, "urlGetParamItems str_result -> " + str_result);
                    handleMenuConfigInfo(str_result);
                }

                // The chain moves on to the current values even when this request failed, so the
                // menu still gets built.
                getMenuCurrentValue();
            }
        }, 20001);
    }


    /**
     * Keeps the "items" only for the loop-recording and video-quality entries and ignores every
     * other name. Each match replaces its whole array, so ["a","b"] becomes a two-entry array that
     * status values 0 and 1 index into.
     */
    private void handleMenuConfigInfo(String str_json) {
        try {
            JSONObject json_obj = new JSONObject(str_json);
            JSONArray info_array = json_obj.getJSONArray("info");
            for (int a = 0; a < info_array.length(); a++) {
                JSONObject element = info_array.getJSONObject(a);
                String name = element.getString("name");
                if (name.equals(mAdapter.kCmdRecordDuration)) {
                    JSONArray items_array = element.getJSONArray("items");
                    List<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < items_array.length(); i++) {
                        String item = items_array.getString(i);
                        arrayList.add(item);
                    }
                    record_duration_arr = arrayList.toArray(new String[0]);
                } else if (name.equals(mAdapter.kCmdVideoDefinition)) {
                    JSONArray items_array = element.getJSONArray("items");
                    List<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < items_array.length(); i++) {
                        String item = items_array.getString(i);
                        arrayList.add(item);
                    }
                    video_definition_arr = arrayList.toArray(new String[0]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second link, which fetches the current value of every parameter and builds the visible rows
     * from it.
     */
    private void getMenuCurrentValue() {
        ApiCaller.getInstance().doHttpRequest(M1RequestInfo.urlGetParamValueAll, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(M1DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    String str_result = (String) msg.obj;
                    LogUtils.i(TAG, "urlGetParamValueAll str_result -> " + str_result);
                    handleMenuList(str_result);
                }

                // Free space and device attributes are both requested after this reply, whether it
                // succeeded or not, and the two run independently.
                getDeviceFreeSpace();
                getDeviceInfo();
            }
        }, 20001);
    }

    /**
     * Builds one row map per recognised parameter name and stores each value in its status field
     * along the way. Names that match none of the branches get no row.
     */
    private void handleMenuList(String str_json) {
        try {
            JSONObject json_obj = new JSONObject(str_json);
            JSONArray info_array = json_obj.getJSONArray("info");
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (int a = 0; a < info_array.length(); a++) {
                JSONObject element = info_array.getJSONObject(a);
                String name = element.getString("name");
                int value = element.getInt("value");

                // The right text and arrow default to empty, which leaves switch-style rows
                // without a label or arrow. Only the two list settings overwrite them below.
                Map<String, String> map = new HashMap<>();
                map.put(mAdapter.kCellMenuCmd, name);
                map.put(mAdapter.kCellRightText, "");
                map.put(mAdapter.kCellRightArrow, "");
                if (name.equals(mAdapter.kCmdSoundRecord)) {
                    sound_record_status = value;
                    map.put(mAdapter.kCellLeftText, getString(R.string.recording));
                    list.add(map);
                } else if (name.equals(mAdapter.kCmdTimeImprint)) {
                    time_imprint_status = value;
                    map.put(mAdapter.kCellLeftText, getString(R.string.video_watermarking));
                    list.add(map);
                } else if (name.equals(mAdapter.kCmdVideoMirror)) {
                    video_mirror = value;
                    map.put(mAdapter.kCellLeftText, getString(R.string.lens_rotation));
                    // The mirror row is inserted at position 0, so it is listed first no matter
                    // where it appears in the reply.
                    list.add(0, map);
                } else if (name.equals(mAdapter.kCmdFrontLensRotation)) {
                    front_cam_rotation_status = value;
                    map.put(mAdapter.kCellLeftText, getString(R.string.front_lens_rotation));
                    list.add(map);
                } else if (name.equals(mAdapter.kCmdBackLensMirrorImage)) {
                    back_cam_image_status = value;
                    map.put(mAdapter.kCellLeftText, getString(R.string.rear_lens_mirror_image));
                    list.add(map);
                } else if (name.equals(mAdapter.kCmdRecordDuration)) {
                    record_duration_status = value;
                    map.put(mAdapter.kCellLeftText, getString(R.string.loop_recording_time));
                    // The label can only be resolved here because the option list from the earlier
                    // request is already stored, e.g. value 2 picks the third item.
                    map.put(mAdapter.kCellRightText, getRecordDuration());
                    // "YES" marks the rows that show an arrow. Tapping one of these opens a
                    // single-choice dialog through didClickCell.
                    map.put(mAdapter.kCellRightArrow, "YES");
                    list.add(map);
                } else if (name.equals(mAdapter.kCmdVideoDefinition)) {
                    video_definition_status = value;
                    map.put(mAdapter.kCellLeftText, getString(R.string.video_quality));
                    map.put(mAdapter.kCellRightText, getVideoDefinition());
                    map.put(mAdapter.kCellRightArrow, "YES");
                    list.add(map);
                }
            }
            // The adapter receives the complete list in one call.
            mAdapter.updataMenuData(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void getDeviceFreeSpace() {
        ApiCaller.getInstance().doHttpRequest(M1RequestInfo.urlGetSDInfo, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(M1DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    String str_result = (String) msg.obj;
                    handleDeviceFreeSpace(str_result);
                    LogUtils.e(TAG, "urlGetSDInfo str_result = " + str_result);
                }
            }
        }, 20001);
    }

    /**
     * Reads "free" and shows it with two decimals in GB, or in MB when the result is below one.
     * For example, 30720 gives "30.00GB", and 512 gives 0.5, which is below 1, so it is turned
     * back into "512.00MB".
     */
    private void handleDeviceFreeSpace(String json_string) {
        try {
            JSONObject json_obj = new JSONObject(json_string);
            JSONObject info_obj = json_obj.getJSONObject("info");
            double free = info_obj.getDouble("free");

            String unit = "GB";
            free = free / 1024;
            if (free < 1) {
                unit = "MB";
                free = free * 1024;
            }
            DecimalFormat df = new DecimalFormat("0.00");
            String free_size_with_unit = getString(R.string.device_free_space) + " " + df.format(free) + unit;
            mAdapter.refreshDeviceFreeSpace(free_size_with_unit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void getDeviceInfo() {
        ApiCaller.getInstance().doHttpRequest(M1RequestInfo.urlGetSSID, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(M1DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    try {
                        String str_result = (String) msg.obj;

                        JSONObject json_obj = new JSONObject(str_result);

                        LogUtils.i(TAG, "getSSID -> urlGetSSID.json_obj:" + json_obj);
                        JSONObject info_obj = json_obj.getJSONObject("info");
                        String ssid = info_obj.getString("ssid");
                        String softver = info_obj.getString("softver");
                        // The raw ssid goes through WifiUtils.getWifiName before display, and
                        // softver is shown beside it.
                        mAdapter.refreshCurrentSSIDAndVersion(WifiUtils.getWifiName(M1DeviceSettingActivity.this, ssid), softver);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Asks for confirmation first. Only the red confirm button starts the format, and cancel just
     * closes the dialog.
     */
    private void onFormatDevice() {
        myDialog
                .setGone()
                .setMsg(getString(R.string.whether_format_device))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.comfirm), android.R.color.holo_red_light, v -> {
                    confirmFormatDevice();
                })
                .show();
    }

    private void confirmFormatDevice() {
        // This loading dialog stays up until the format reply arrives, because the callback closes
        // it first.
        mLoadingDialog = DialogUtils.createLoadingDialog(M1DeviceSettingActivity.this, getString(R.string.formatting_sd_card));

        ApiCaller.getInstance().doPostRequest(M1RequestInfo.urlFormat, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.closeDialog(mLoadingDialog);

                String str_hint = getString(R.string.format_success);
                if (msg.what == RequestInfo.codeFailure) {
                    str_hint = getString(R.string.network_error_please_check);
                } else {
                    // On success the encodec parameter is set to 0 in a fire-and-forget request,
                    // and the free-space row shows a placeholder.
                    setH264();
                    mAdapter.refreshDeviceFreeSpace("加载中…");

                    // This is Handler.postDelayed on the reply handler itself, so the free-space
                    // refresh runs on the main thread three seconds later.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDeviceFreeSpace();
                        }
                    }, 3000L);
                }

                // A toast is shown in both cases, with the success text or the network-error text.
                ToastHelper.show(M1DeviceSettingActivity.this, str_hint);
            }
        }, 20001);
    }

    private void setH264() {
        String url_app = "http://192.168.169.1/app/setparamvalue?param=encodec&value=0";
        ApiCaller.getInstance().doPostRequest(url_app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        }, 20001);
    }

    private void onResetDevice() {
        myDialog
                .setGone()
                .setMsg(getString(R.string.reset_device_hint_info))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.comfirm), android.R.color.holo_red_light, v -> {
                    confirmResetDevice();
                })
                .show();
    }

    private void confirmResetDevice() {
        // The loading dialog opened here is closed as soon as the reset reply arrives.
        mLoadingDialog = DialogUtils.createLoadingDialog(M1DeviceSettingActivity.this, getString(R.string.reset_device_ing));

        ApiCaller.getInstance().doPostRequest(M1RequestInfo.urlSystemReset, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.closeDialog(mLoadingDialog);

                String str_hint = getString(R.string.setting_success);
                if (msg.what == RequestInfo.codeFailure) {
                    str_hint = getString(R.string.network_error_please_check);
                } else {
                    // After a successful reset the dialog cannot be cancelled, so its confirm
                    // button, which restarts at MainActivity, is the only way out.
                    myDialog
                            .setGone()
                            .setMsg(getString(R.string.current_setting_need_reconnect))
                            .setPositiveButton(getString(R.string.comfirm), android.R.color.holo_red_light, v -> {
                                confirmReconnect();
                            })
                            .setCancelable(false)
                            .show();
                }
                ToastHelper.show(M1DeviceSettingActivity.this, str_hint);
            }
        }, 20001);
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes every activity in the task, including this one, so
     * MainActivity starts alone.
     */
    private void confirmReconnect() {
        Intent intent = new Intent(M1DeviceSettingActivity.this, MainActivity.class).setFlags(Intent
                .FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * One layout serves both edits. The field that does not apply is hidden, and the confirm
     * button reads only the field for change_type.
     */
    private void onChangeDeviceInfo(String change_type) {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        // show() comes before setContentView because an AlertDialog builds its own content when
        // first shown, which would otherwise replace the custom layout.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_change_device_info);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditTexts inside the dialog bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        EditText et_device_name = window.findViewById(R.id.et_device_name);
        EditText et_device_pwd = window.findViewById(R.id.et_device_pwd);

        // The name field is filled from the adapter's current SSID in both modes. In password mode
        // it is hidden, and its text is never sent.
        et_device_name.setText(mAdapter.getgCurSSID());

        if (change_type.equals(kChangeDeviceName)) {
            et_device_pwd.setVisibility(View.GONE);
        } else if (change_type.equals(kChangeDevicePwd)) {
            et_device_name.setVisibility(View.GONE);
        }

        TextView tv_confirm = window.findViewById(R.id.tv_confirm);
        TextView tv_cancel = window.findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(v -> {
            alertDialog.dismiss();
        });

        tv_confirm.setOnClickListener(v -> {
            alertDialog.dismiss();

            // This loading dialog is closed either by changeDevicePWD when the password is too
            // short or by the requestSetDeviceInfo callback.
            mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.setting_wait));

            String device_name = et_device_name.getText().toString();
            String device_pwd = et_device_pwd.getText().toString();

            if (change_type.equals(kChangeDeviceName)) {
                changeDeviceName(device_name);
            } else if (change_type.equals(kChangeDevicePwd)) {
                changeDevicePWD(device_pwd);
            }
        });
    }

    private void changeDeviceName(String ssid) {
        // Uri.encode percent-encodes the name so spaces and symbols do not break the query string.
        String url = "http://192.168.169.1/app/setwifi?wifissid=" + Uri.encode(ssid);
        requestSetDeviceInfo(url);
    }

    private void changeDevicePWD(String pwd) {
        // Passwords shorter than eight characters never reach the device. A seven-character entry
        // closes the loading dialog and shows the length hint instead.
        if (pwd.length() < 8) {
            DialogUtils.closeDialog(mLoadingDialog);
            ToastHelper.showLong(this, getString(R.string.device_pwd_length_need_8));
            return;
        }

        String url = "http://192.168.169.1/app/setwifi?wifipwd=" + Uri.encode(pwd, "UTF-8");
        requestSetDeviceInfo(url);
    }

    /**
     * Shared by the name and password changes. A success shows a toast and then sends the
     * follow-up request in reconnectWiFi.
     */
    private void requestSetDeviceInfo(String url) {
        ApiCaller.getInstance().doPostRequest(url, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DialogUtils.closeDialog(mLoadingDialog);
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(M1DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    ToastHelper.show(M1DeviceSettingActivity.this, getString(R.string.setting_success));
                    reconnectWiFi();
                }
            }
        }, RequestInfo.codeSuccess);
    }

    private void reconnectWiFi() {
        // A second request sent only after the setwifi call succeeded. Its success leads to the
        // reconnect dialog, which cannot be cancelled.
        ApiCaller.getInstance().doPostRequest(M1RequestInfo.urlReconnectWiFi, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(M1DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    myDialog
                            .setGone()
                            .setMsg(getString(R.string.current_setting_need_reconnect))
                            .setPositiveButton(getString(R.string.comfirm), android.R.color.holo_red_light, v -> {
                                confirmReconnect();
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        }, RequestInfo.codeSuccess);
    }


    private void onChangeVideoDefinition() {
        // A cursor of -1 opens the list with nothing preselected. The index the user picks is sent
        // directly as the parameter value.
        int cursor = video_definition_status;
        AlertDialog.Builder listDialog = new AlertDialog.Builder(M1DeviceSettingActivity.this);
        listDialog.setTitle(getString(R.string.video_definition));
        listDialog.setSingleChoiceItems(video_definition_arr, cursor, (dialog, which) -> {
            requestChangeDeviceStatus(mAdapter.kCmdVideoDefinition, which);
            dialog.dismiss();
        }).create().show();
    }

    private void onChangeRecordDuration() {
        // Works the same way as the video-quality picker, but over record_duration_arr under the
        // loop-recording command.
        int cursor = record_duration_status;
        AlertDialog.Builder listDialog = new AlertDialog.Builder(M1DeviceSettingActivity.this);
        listDialog.setTitle(getString(R.string.loop_recording_time));
        listDialog.setSingleChoiceItems(record_duration_arr, cursor, (dialog, which) -> {
            requestChangeDeviceStatus(mAdapter.kCmdRecordDuration, which);
            dialog.dismiss();
        }).create().show();
    }

    private void onChangeGSensor() {
        int cursor = g_sensor_status;
        AlertDialog.Builder listDialog = new AlertDialog.Builder(M1DeviceSettingActivity.this);
        listDialog.setTitle(getString(R.string.g_sensor));
        listDialog.setSingleChoiceItems(g_sensor_arr, cursor, (dialog, which) -> {
            dialog.dismiss();
        }).create().show();
    }

    private void onChangeLapsePhotography() {
        int cursor = lapse_photography_status;
        AlertDialog.Builder listDialog = new AlertDialog.Builder(M1DeviceSettingActivity.this);
        listDialog.setTitle("缩时录像");
        listDialog.setSingleChoiceItems(lapse_photography_arr, cursor, (dialog, which) -> {
            dialog.dismiss();
        }).create().show();
    }

    private void onChangeTimeLapsePhotography() {
        int cursor = time_lapse_photography_status;
        AlertDialog.Builder listDialog = new AlertDialog.Builder(M1DeviceSettingActivity.this);
        listDialog.setTitle("缩时录像时间");
        listDialog.setSingleChoiceItems(time_lapse_photography_arr, cursor, (dialog, which) -> {
            dialog.dismiss();
        }).create().show();
    }

    private void onChangeTimeFormat() {
        int cursor = time_format_status;
        AlertDialog.Builder listDialog = new AlertDialog.Builder(M1DeviceSettingActivity.this);
        listDialog.setTitle("时间格式");
        listDialog.setSingleChoiceItems(time_format_arr, cursor, (dialog, which) -> {
            dialog.dismiss();
        }).create().show();
    }

    private void onChangeDateFormat() {
        int cursor = date_format_status;
        AlertDialog.Builder listDialog = new AlertDialog.Builder(M1DeviceSettingActivity.this);
        listDialog.setTitle("日期格式");
        listDialog.setSingleChoiceItems(date_format_arr, cursor, (dialog, which) -> {
            dialog.dismiss();
        }).create().show();
    }


    private void requestChangeDeviceStatus(String str_cmd, int status) {
        // Every setting change shows this loading dialog, and the reply closes it whether the
        // request succeeded or failed.
        mLoadingDialog = DialogUtils.createLoadingDialog(M1DeviceSettingActivity.this, getString(R.string.setting_wait));

        // Builds the query from the command name and the numeric value, so command "mic" with
        // status 1 produces param=mic&value=1.
        String url_app = "http://192.168.169.1/app/setparamvalue?param=" + str_cmd + "&value=" + status;
        ApiCaller.getInstance().doPostRequest(url_app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.closeDialog(mLoadingDialog);

                String str_hint = getString(R.string.setting_success);
                if (msg.what == RequestInfo.codeFailure) {
                    str_hint = getString(R.string.network_error_please_check);
                } else {
                    // Local state changes only on success. Only the two list settings ask the
                    // adapter to redraw their row, so the new label can be read.
                    if (str_cmd.equals(mAdapter.kCmdVideoDefinition)) {
                        video_definition_status = status;
                        mAdapter.notifyItemChangedForCMD(str_cmd);
                    } else if (str_cmd.equals(mAdapter.kCmdRecordDuration)) {
                        record_duration_status = status;
                        mAdapter.notifyItemChangedForCMD(str_cmd);
                    } else if (str_cmd.equals(mAdapter.kCmdSoundRecord)) {
                        sound_record_status = status;
                    } else if (str_cmd.equals(mAdapter.kCmdTimeImprint)) {
                        time_imprint_status = status;
                    } else if (str_cmd.equals(mAdapter.kCmdVideoMirror)) {
                        video_mirror = status;
                    }
                }

                // For these two lens commands the reconnect dialog replaces the toast, and it
                // appears even when the request failed.
                if (str_cmd.equals(mAdapter.kCmdFrontLensRotation) || str_cmd.equals(mAdapter.kCmdBackLensMirrorImage)) {
                    myDialog
                            .setGone()
                            .setMsg(getString(R.string.current_setting_need_reconnect))
                            .setPositiveButton(getString(R.string.comfirm), android.R.color.holo_red_light, v -> {
                                confirmReconnect();
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    ToastHelper.show(M1DeviceSettingActivity.this, str_hint);
                }
            }
        }, RequestInfo.codeSuccess);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN events are handled here, and all other events go to the default
        // handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }

        // Back takes the same exit path as the on-screen back arrow and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            apiSaveMenuSettingsAndToLive();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * finish() runs at once, without waiting for the exit requests, and their callbacks still run
     * on the main looper.
     */
    private void apiSaveMenuSettingsAndToLive() {
        exitSettingsAndStartMovieRecord();
        finish();
    }

    private void exitSettingsAndStartMovieRecord() {
        // 退出设置后重新开始录像
        ApiCaller.getInstance().doPostRequest(M1RequestInfo.urlModeSettingExit, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(M1DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                }

                // Recording is turned back on after the exit reply, even if that reply was a
                // failure.
                ApiCaller.getInstance().doHttpRequest(M1RequestInfo.urlMovieRecordStart, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Closes whichever loading dialog the shared field last held.
                        DialogUtils.closeDialog(mLoadingDialog);
                        if (msg.what == RequestInfo.codeFailure) {
                            ToastHelper.show(M1DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                        }
                    }
                }, RequestInfo.codeSuccess);
            }
        }, RequestInfo.codeSuccess);
    }
}
