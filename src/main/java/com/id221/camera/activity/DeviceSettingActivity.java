/*
 * Shows and edits the settings of a camera over HTTP on the local Wi-Fi link. Every request goes
 * through ApiCaller with a main-thread Handler: msg.what of 404 marks failure, and otherwise
 * msg.obj carries an XML reply that XmlParseUtil parses. On start, four reads run independently:
 * free space, version, SSID, and a chain of 3031, then 3030, then 3014, then 8012, which fills the
 * option arrays and the cmdXXXX status fields before redrawing adapter rows. List taps and
 * switches come back through the adapter listener, open choice dialogs, send a set command and
 * redraw that row. Leaving saves, starts recording and opens the live view, while name, password
 * and reset changes end in a forced restart at MainActivity.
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
import com.id221.camera.adapter.DeviceSettingAdapter;
import com.id221.camera.base.BaseActivity;
import com.id221.camera.net.ApiCaller;
import com.id221.camera.net.RequestInfo;
import com.id221.camera.utils.DialogUtils;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.ToastHelper;
import com.id221.camera.utils.WifiUtils;
import com.id221.camera.utils.XmlParseUtil;
import com.id221.camera.widget.AppleAlertDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 设备设置
 */
public class DeviceSettingActivity extends BaseActivity {

    private RecyclerView rv_settings;
    private AppleAlertDialog myDialog;// 格式化/恢复出厂设置/重连提示
    /**
     * Holds only the most recently created loading dialog. Each request method overwrites it
     * before sending, and each reply handler closes whatever it points to at that moment.
     */
    private Dialog mLoadingDialog;
    /**
     * Parallel to video_definition_index_arr: the label at position i describes the device value
     * at position i, so both arrays must keep the same order and length. handleList3030 replaces
     * both with the subset the device reports in 3030.
     */
    private String[] video_definition_arr = new String[]{"2160p@30fps", "1440p@30fps", "1080p@60fps", "1080p@30fps", "720p@60fps", "720p@30fps"};
    /**
     * Device values for command 2002. They are sent as the par argument and compared against
     * cmd2002status. With these defaults, value "10" is at position 2, so it is labelled
     * "1080p@60fps".
     */
    private String[] video_definition_index_arr = new String[]{"1", "6", "10", "11", "14", "15"};

    /**
     * Labels paired by position with duration_index_arr. handleMap2003 swaps in the device's
     * labels when its list is not empty.
     */
    private String[] duration_arr = new String[]{"OFF", "1 MIN", "3 MIN", "5 MIN"};// 取自3031 每个指令下有默认值
    public final String kPhoto12M = "12M";
    public final String kPhoto10M = "10M";
    public final String kPhoto8M = "8M";
    public final String kPhoto5M = "5M";
    private final String[] photo_definition_arr = new String[]{kPhoto12M, kPhoto10M, kPhoto8M, kPhoto5M};
    /**
     * Filled in initView, not here, because getString needs the activity's resources, which are
     * not usable during field initialisation. The order OFF, Low, Med, High matches the par values
     * 0 to 3 sent by onGSensor.
     */
    private String[] g_sensor_arr;
    /**
     * Also built in initView. Position 0 is sent as par 0 and position 1 as par 1 for command
     * 8010, matching the branches in onMicrophoneMode.
     */
    private String[] microphone_mode_arr;
    public String kGSensorOFF;
    public String kGSensorLow;
    public String kGSensorMed;
    public String kGSensorHigh;
    public String kMicrophoneModeNoumenon;
    public String kMicrophoneModeHeadphone;
    /**
     * Created in initView. Its kTableType fields double as adapter positions, which is why they
     * are passed straight to notifyItemChanged throughout this activity.
     */
    private DeviceSettingAdapter mAdapter;

    /**
     * Keys sent as par for command 2003. Position i pairs with duration_arr[i], so with the
     * defaults "1" is shown as "1 MIN".
     */
    private String[] duration_index_arr = new String[]{"0", "1", "2", "3"};// 取自3031 每个指令下有默认值


    // 拿到视频分辨率的描述文字,从3030获取到多少个,显示多少个描述选项
    public String getVideoDefinition_text() {
        // Linear search of the parallel arrays for the current 2002 value. For cmd2002status "11"
        // with the default arrays, it stops at position 3 and returns "1080p@30fps".
        for (int i = 0; i < video_definition_index_arr.length; i++) {
            if (video_definition_index_arr[i].equals(cmd2002status)) {
                return video_definition_arr[i];
            }
        }
        // Reached when the status has not been read yet (the field still holds "2002", which
        // matches no entry), when the reply lacked it (null never equals), or when the value is
        // outside the list the device reported in 3030.
        return "";
    }

    // 拿到视频录制时长的描述文字,从3031获取到多少个,显示多少个描述选项
    public String getDuration_text() {
        // Same lookup on the duration pair. With the default arrays, cmd2003status "2" gives "3
        // MIN".
        for (int i = 0; i < duration_index_arr.length; i++) {
            if (duration_index_arr[i].equals(cmd2003status)) {
                return duration_arr[i];
            }
        }
        // Empty when no key matches, including before the 3014 status arrives, while the field
        // still holds "2003".
        return "";
    }


    /**
     * Each status field starts out holding its own command code. getDeviceStatus uses that code as
     * the lookup key into the 3014 reply, then overwrites the field with the device's value, or
     * with null when the reply lacks the key. A field still equal to its code therefore means it
     * was never read.
     */
    public String cmd2002status = "2002";// video definition
    public String cmd2003status = "2003";// record duration
    public String cmd2008status = "2008";// time imprint
    public String cmd2011status = "2011";// g sensor
    public String cmd8010status = "8010";// mic setting
    public String cmd8011status = "8011";// mic is recording audio or not
    /**
     * Filled only by getHeadphoneState. The value "1" is what onMicrophoneMode and onRecordAudio
     * treat as a plugged-in headset; anything else, including the initial "8012", blocks those
     * actions.
     */
    public String cmd8012status = "8012";// mic plug in
    /**
     * Checked by the lens rotation switch: a null value or the untouched "3044" makes the switch
     * refuse the change.
     */
    public String cmd3044status = "3044";// len rotation


    /**
     * Tags passed to onChangeDeviceInfo. They choose which field of the shared name/password
     * dialog stays visible and which command the confirm button sends.
     */
    private final String kChangeDeviceName = "kChangeDeviceName";
    private final String kChangeDevicePwd = "kChangeDevicePwd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_settings);
        // initView must run before initData, because every reply handler started by initData
        // writes through mAdapter, which initView creates.
        initView();
        initData();
    }


    private void initView() {
        kGSensorOFF = getString(R.string.g_sensor_off);
        kGSensorLow = getString(R.string.g_sensor_low);
        kGSensorMed = getString(R.string.g_sensor_med);
        kGSensorHigh = getString(R.string.g_sensor_high);
        g_sensor_arr = new String[]{kGSensorOFF, kGSensorLow, kGSensorMed, kGSensorHigh};
        kMicrophoneModeNoumenon = getString(R.string.mode_noumenon);
        kMicrophoneModeHeadphone = getString(R.string.mode_headphone);
        microphone_mode_arr = new String[]{kMicrophoneModeNoumenon, kMicrophoneModeHeadphone};
        // One AppleAlertDialog instance is reused for the format, reset and reconnect prompts;
        // each use sets its message and buttons again before show.
        myDialog = new AppleAlertDialog(this).builder();
        // The back icon goes through the same save-and-leave path as the hardware back key.
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            apiSaveMenuSettings();
        });
        rv_settings = findViewById(R.id.rv_settings);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_settings.setLayoutManager(layoutManager);
        // Clicks and switch changes arrive with a row type that is compared against the adapter's
        // row constants. Types with no branch here are ignored.
        mAdapter = new DeviceSettingAdapter(this, new DeviceSettingAdapter.DeviceSettingOnClickListener() {
            @Override
            public void didClickCell(int type) {
                if (type == mAdapter.kTableTypeDeviceInfo) {// device info
                    onChangeDeviceInfo(kChangeDeviceName);
                } else if (type == mAdapter.kTableTypeDevicePassword) {
                    onChangeDeviceInfo(kChangeDevicePwd);
                } else if (type == mAdapter.kTableTypeRecordDuration) {
                    onChangeRecordDuration();
                } else if (type == mAdapter.kTableTypeVideoDefinition) {
                    onChangeVideoDefinition();
                } else if (type == mAdapter.kTableTypeGSensor) {
                    onGSensor();
                } else if (type == mAdapter.kTableTypeMicrophoneMode) {
                    onMicrophoneMode();
                } else if (type == mAdapter.kTableTypeRecordAudio) {
                    onRecordAudio();
                }
            }

            @Override
            public void didSwitchCell(int type, CompoundButton buttonView, boolean isChecked) {
                if (type == mAdapter.kTableTypeTimeImprint) {
                    // The status field is set before the request goes out. The reply handler only
                    // closes the loading dialog and toasts on failure. Par 1 turns the imprint on
                    // and par 0 turns it off.
                    if (isChecked) {
                        cmd2008status = "1";
                        onSwitchTimeImprint(RequestInfo.urlTimeImprintOn);
                    } else {
                        cmd2008status = "0";
                        onSwitchTimeImprint(RequestInfo.urlTimeImprintOff);
                    }
                } else if (type == mAdapter.kTableTypeLensRotation) {
                    // 设备未返回3044状态时不支持镜头旋转
                    if (cmd3044status == null || cmd3044status.equals("3044")) {
                        // Rejects the change when 3014 gave no 3044 entry (null) or was never read
                        // (still "3044"). The switch is flipped back so it shows the unchanged
                        // state.
                        ToastHelper.show(DeviceSettingActivity.this, getString(R.string.device_cannot_lens_rotation));
                        buttonView.setChecked(!isChecked);
                        return;
                    }
                    // Par 1 for on and par 0 for off. Unlike the other two switches, no status
                    // field is updated here.
                    if (isChecked) {
                        onSwitchLensRotation(RequestInfo.urlLensRotationOn);
                    } else {
                        onSwitchLensRotation(RequestInfo.urlLensRotationOff);
                    }
                } else if (type == mAdapter.kTableTypeRecordAudio) {
                    // Same pattern as the time imprint switch, using command 8011 and the
                    // cmd8011status field.
                    if (isChecked) {
                        cmd8011status = "1";
                        onSwitchRecordAudio(RequestInfo.urlRecordAudioOn);
                    } else {
                        cmd8011status = "0";
                        onSwitchRecordAudio(RequestInfo.urlRecordAudioOff);
                    }
                }
            }
        });
        rv_settings.setAdapter(mAdapter);
        // format
        findViewById(R.id.btn_format_device).setOnClickListener(
                v -> onFormatDevice());
        // Both destructive actions first ask for confirmation through the shared myDialog before
        // any request is sent.
        findViewById(R.id.btn_reset_device).setOnClickListener(v -> onResetDevice());
    }

    private void onSwitchRecordAudio(String url_param) {
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.setting_wait));
        // The handler closes the loading dialog first, so it goes away on success and failure
        // alike; only a 404 adds a toast.
        ApiCaller.getInstance().doHttpRequest(url_param, new Handler(
                Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DialogUtils.closeDialog(mLoadingDialog);
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                }
            }
        }, RequestInfo.codeSuccess);
    }

    private void initData() {
        // getMenuConfigInfo starts a chain that ends in the status read. The other three requests
        // run alongside it, and each updates only its own adapter row.
        getMenuConfigInfo();
        getDeviceInfo();
        getDeviceVersionInfo();
        getDeviceFreeSpace();
    }

    private void getMenuConfigInfo() {
        // Reads the menu description for all commands (3031). The parsed map holds a
        // value-to-label map under "Cmd2003" and lists under "Cmd2011", "Cmd8010" and "Cmd8011".
        ApiCaller.getInstance().doHttpRequest(
                RequestInfo.urlQueryMenuItem, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    String str_result = (String) msg.obj;
                    LogUtils.e("urlQueryMenuItem", "str_result = " + str_result);
                    Map<String, Object> map_result = XmlParseUtil.parseXMLToMenuItemWithPull(str_result);
                    Map<String, String> configInfo_2003 = (Map<String, String>) map_result.get("Cmd2003");
                    // 分解 配置内容
                    handleMap2003(configInfo_2003);
                    // g sensor
                    List<String> configInfo_2011 = (List<String>) map_result.get("Cmd2011");
                    // mic mode
                    List<String> configInfo_8010 = (List<String>) map_result.get("Cmd8010");
                    // record audio
                    List<String> configInfo_8011 = (List<String>) map_result.get("Cmd8011");
                    // The adapter gets true for each of the three lists that is non-empty. The
                    // status read is chained after this call, so getDeviceStatus compares the
                    // adapter's optional row fields with -1 only after these flags have been
                    // given.
                    mAdapter.updataOtherData(!configInfo_2011.isEmpty(), !configInfo_8010.isEmpty(), !configInfo_8011.isEmpty());
                }
                // Called on both branches, so a failed 3031 read still leads to 3030 and the
                // status read, with the default duration arrays kept.
                getVideoDefinitionConfigInfo();
            }
        }, 20001);
    }

    private void handleMap2003(Map<String, String> configInfo_2003) {
        List<String> index_list = new ArrayList<>();
        List<String> content_list = new ArrayList<>();
        // Each key and its label are added in the same pass, so position i of both lists comes
        // from the same entry; the order is the map's iteration order. For example,
        // {"0":"OFF","2":"3 MIN"} yields ["0","2"] and ["OFF","3 MIN"].
        for (String str_index : configInfo_2003.keySet()) {
            index_list.add(str_index);
            content_list.add(configInfo_2003.get(str_index));
        }
        // An empty map leaves the default duration arrays in place, so the dialog still offers OFF
        // to 5 MIN.
        if (!index_list.isEmpty()) {
            duration_index_arr = index_list.toArray(new String[]{});
        }
        if (!content_list.isEmpty()) {
            setDuration_arr(content_list.toArray(new String[]{}));
        }
    }

    private void setDuration_arr(String[] strings) {
        duration_arr = strings;
    }

    private void getVideoDefinitionConfigInfo() {
        // Asks which video modes the device supports (3030). The parser returns the list of
        // supported device values for 2002.
        ApiCaller.getInstance().doHttpRequest(
                RequestInfo.urlGetMoveSizeCapacity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    String str_result = (String) msg.obj;
                    List<String> resList = XmlParseUtil.parseXMLToVideoItemWithPull(str_result);
                    handleList3030(resList);
                }
                // Runs after success or failure. After a failure, the default six modes stay in
                // place.
                getDeviceStatus();
            }
        }, 20001);
    }

    private void handleList3030(List<String> index_list) {
        // Keeps a label only for stored values that the device reports. For a device list
        // ["1","10","15"], the labels become "2160p@30fps", "1080p@60fps" and "720p@30fps".
        List<String> store_index_list = Arrays.asList(video_definition_index_arr);
        List<String> resStr_list = new ArrayList<>();
        List<String> resIndex_list = new ArrayList<>();
        for (int i = 0; i < store_index_list.size(); i++) {
            String str_index = store_index_list.get(i);
            if (index_list.contains(str_index)) {
                resStr_list.add(video_definition_arr[i]);
                resIndex_list.add(str_index);
            }
        }
        // Labels and values are collected together in the stored order, so they stay paired
        // whatever the order of the device list; values unknown here are left out.
        video_definition_index_arr = resIndex_list.toArray(new String[]{});
        video_definition_arr = resStr_list.toArray(new String[]{});
    }

    private void getDeviceStatus() {
        // Reads the current value of every setting at once (3014). The status fields are passed as
        // the keys to extract, which relies on them still holding their command codes when this
        // runs.
        ApiCaller.getInstance().doHttpRequest(
                RequestInfo.urlQueryCurrentStatus, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // On failure no field changes and the headphone state is not requested, so
                // cmd8012status keeps "8012" and the microphone mode dialog stays blocked.
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    String str_result = (String) msg.obj;
                    // 得到@3014 device config info
                    Map<String, String> map_result = XmlParseUtil.parseXMLToStringWithPull(str_result, Arrays.asList(cmd2002status, cmd2003status, cmd2008status, cmd2011status, cmd8010status, cmd8011status, cmd3044status));
                    LogUtils.e("urlQueryCurrentStatus", "map_result = " + map_result.toString());

                    // Each field is replaced by its value, then the matching row, whose type is
                    // also its position, is redrawn.
                    cmd2002status = map_result.get(cmd2002status);
                    mAdapter.notifyItemChanged(mAdapter.kTableTypeVideoDefinition);

                    cmd2003status = map_result.get(cmd2003status);
                    mAdapter.notifyItemChanged(mAdapter.kTableTypeRecordDuration);

                    cmd2008status = map_result.get(cmd2008status);
                    mAdapter.notifyItemChanged(mAdapter.kTableTypeTimeImprint);

                    // The three optional rows are updated only when the adapter's row field is not
                    // -1; otherwise the status field keeps its command code.
                    if (mAdapter.kTableTypeGSensor != -1) {
                        cmd2011status = map_result.get(cmd2011status);
                        mAdapter.notifyItemChanged(mAdapter.kTableTypeGSensor);
                    }

                    if (mAdapter.kTableTypeMicrophoneMode != -1) {
                        cmd8010status = map_result.get(cmd8010status);
                        mAdapter.notifyItemChanged(mAdapter.kTableTypeMicrophoneMode);
                    }
                    if (mAdapter.kTableTypeRecordAudio != -1) {
                        cmd8011status = map_result.get(cmd8011status);
                        mAdapter.notifyItemChanged(mAdapter.kTableTypeRecordAudio);
                    }

                    // Headphone state comes from a separate command (8012) requested in parallel.
                    // When it arrives, it redraws the microphone and record audio rows again.
                    getHeadphoneState();
                    // A missing 3044 entry leaves null here, which the lens rotation switch treats
                    // as unsupported.
                    cmd3044status = map_result.get(cmd3044status);
                    mAdapter.notifyItemChanged(mAdapter.kTableTypeLensRotation);
                }
            }
        }, RequestInfo.codeSuccess);
    }

    private void getHeadphoneState() {
        ApiCaller.getInstance().doHttpRequest(RequestInfo.urlGetHeadphoneState, new Handler(
                Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A failed read is ignored without a toast, and cmd8012status keeps its previous
                // value.
                if (msg.what != RequestInfo.codeFailure) {
                    String str_result = (String) msg.obj;
                    // The value sits under the "String" tag; "1" is read elsewhere as a plugged-in
                    // headset.
                    Map<String, String> map_result = XmlParseUtil.parseXMLWithPull(str_result, Arrays.asList("String"));
                    cmd8012status = map_result.get("String");
                    mAdapter.notifyItemChanged(mAdapter.kTableTypeMicrophoneMode);
                    mAdapter.notifyItemChanged(mAdapter.kTableTypeRecordAudio);
                }

            }
        }, 20001);
    }

    private void getDeviceInfo() {
        ApiCaller.getInstance().doHttpRequest(
                RequestInfo.urlGetSSID, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.toast_device_offline));
                } else {
                    String str_result = (String) msg.obj;
                    // The reply carries both SSID and passphrase, but only the SSID, passed
                    // through WifiUtils.getWifiName, is handed to the adapter.
                    Map<String, String> map = XmlParseUtil.parseXMLWithPull(str_result, Arrays.asList("SSID", "PASSPHRASE"));
                    String str_ssid = map.get("SSID");
                    mAdapter.refreshCurrentSSID(WifiUtils.getWifiName(DeviceSettingActivity.this, str_ssid));
                }
            }
        }, RequestInfo.codeGetSSID);
    }

    private void getDeviceVersionInfo() {
        ApiCaller.getInstance().doHttpRequest(RequestInfo.urlGetVersion, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.toast_device_offline));
                } else {
                    String str_result = (String) msg.obj;
                    // The version string sits under the "String" tag and goes to the adapter
                    // unchanged.
                    Map<String, String> map = XmlParseUtil.parseXMLWithPull(str_result, Arrays.asList("String"));
                    String str_version = map.get("String");
                    mAdapter.refreshDeviceVersion(str_version);
                }
            }
        }, 20001);
    }

    private void getDeviceFreeSpace() {
        ApiCaller.getInstance().doHttpRequest(
                RequestInfo.urlGetFreeSpace, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.toast_device_offline));
                } else {
                    String str_result = (String) msg.obj;
                    Map<String, String> map = XmlParseUtil.parseXMLWithPull(str_result, Arrays.asList("Value"));
                    String space = map.get("Value");
                    // Value is treated as a byte count. "524288000" gives 500.0, shown as
                    // "500.00MB". "3221225472" gives 3072.0, which is at least 1024, so it is
                    // divided again and shown as "3.00GB".
                    double remain_space = Double.parseDouble(space) / 1024.0 / 1024.0; // 转为MB, 超过1024MB时显示为GB
                    String str_unit = "MB";
                    if (remain_space >= 1024.0) {
                        str_unit = "GB";
                        remain_space /= 1024.0;
                    }
                    // The pattern prints exactly two decimals and at least one integer digit, so
                    // 0.5 becomes "0.50".
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    String str_device_free_space = getString(R.string.device_free_space) + " " + decimalFormat.format(remain_space) + str_unit;
                    mAdapter.refreshDeviceFreeSpace(str_device_free_space);
                }
            }
        }, 20001);
    }

    private void onSwitchTimeImprint(String url) {
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.setting_wait));
        // The caller builds the full URL, including par. The reply only closes the loading dialog
        // and, on 404, shows a toast.
        ApiCaller.getInstance().doHttpRequest(url, new Handler(
                Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DialogUtils.closeDialog(mLoadingDialog);
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                }
            }
        }, RequestInfo.codeSuccess);
    }

    private void onSwitchLensRotation(String url) {
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.setting_wait));
        ApiCaller.getInstance().doHttpRequest(url, new Handler(
                Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));

                }
                // The loading dialog stays up for 3000 ms after the reply, whatever the outcome.
                // postDelayed runs on this same main-thread Handler.
                postDelayed(() -> {
                    DialogUtils.closeDialog(mLoadingDialog);

                }, 3000);
            }
        }, RequestInfo.codeSuccess);
    }

    private void onSwitchWDR(String url) {
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.setting_wait));
        // Same send-and-close pattern as the other switches, for whatever full URL is passed in.
        ApiCaller.getInstance().doHttpRequest(url, new Handler(
                Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DialogUtils.closeDialog(mLoadingDialog);
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                }
            }
        }, RequestInfo.codeSuccess);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // Back is consumed and routed through apiSaveMenuSettings, so the activity closes
                // only after the 3021 and 2001 requests have answered. Other keys fall through to
                // the default handling.
                case KeyEvent.KEYCODE_BACK:
                    apiSaveMenuSettings();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void apiSaveMenuSettings() {
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.loading_wait));

        // Sends command 3021 and moves on to startMovieRecord whatever the reply, even a 404. The
        // loading dialog stays open across both requests.
        ApiCaller.getInstance().doHttpRequest(RequestInfo.urlSaveMenuSettings, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                startMovieRecord();
            }
        }, RequestInfo.codeSuccess);
    }

    private void startMovieRecord() {
        // Command 2001 with par 1 is sent before leaving. The live view opens and this activity
        // finishes even after a 404; the toast is the only difference.
        ApiCaller.getInstance().doHttpRequest(RequestInfo.urlMovieRecordStart, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                }
                startActivity(new Intent(DeviceSettingActivity.this, LiveVideoActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finish();
                // The loading dialog created in apiSaveMenuSettings is closed last, after finish
                // has been requested.
                DialogUtils.closeDialog(mLoadingDialog);
            }
        }, RequestInfo.codeSuccess);
    }


    private void onChangeRecordDuration() {
        // Preselects the label that matches the adapter's str_record_time. indexOf gives -1 when
        // none matches, which leaves no item checked.
        int selectedIndex = Arrays.asList(duration_arr).indexOf(mAdapter.str_record_time);
        new AlertDialog.Builder(this).setTitle(getString(R.string.record_time)).setSingleChoiceItems(duration_arr, selectedIndex,
                (dialog, which) -> {
                    // which indexes duration_arr, and the same position in duration_index_arr
                    // gives the value sent. With the defaults, choosing "5 MIN" (which 3) sends
                    // par=3. The field is set before sending, so it already holds the choice when
                    // the row is redrawn.
                    cmd2003status = duration_index_arr[which];
                    changeRecordDuration(RequestInfo.urlCyclicRecordCustom + cmd2003status);
                    dialog.dismiss();
                }).create().show();
    }

    private void changeRecordDuration(String url) {
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.setting_wait));
        ApiCaller.getInstance().doHttpRequest(url, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The dialog is closed before the toast text is chosen. A 404 skips the row redraw
                // and shows the network error instead of success.
                DialogUtils.closeDialog(mLoadingDialog);
                String str_show_hint = getString(R.string.setting_success);
                if (msg.what == RequestInfo.codeFailure) {
                    str_show_hint = getString(R.string.network_error_please_check);
                } else {
                    mAdapter.notifyItemChanged(mAdapter.kTableTypeRecordDuration);
                }
                ToastHelper.show(DeviceSettingActivity.this, str_show_hint);
            }
        }, RequestInfo.codeSuccess);
    }

    private void onChangeVideoDefinition() {
        // Preselection works like the duration dialog, matched on the adapter's
        // str_video_definition. The chosen position becomes a device value through
        // video_definition_index_arr, so with the defaults "720p@60fps" at position 4 sends "14".
        int selectedIndex = Arrays.asList(video_definition_arr).indexOf(mAdapter.str_video_definition);
        new AlertDialog.Builder(this).setTitle(getString(R.string.video_definition)).setSingleChoiceItems(video_definition_arr, selectedIndex,
                (dialog, which) -> {
                    changeVideoDefinition(video_definition_index_arr[which]);
                    dialog.dismiss();
                }).create().show();
    }

    private void changeVideoDefinition(String definition_index) {
        // The parameter is the device value, not a label.
        String url_param = RequestInfo.urlMovieRecordSizeCustom + definition_index;
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.setting_wait));
        ApiCaller.getInstance().doHttpRequest(url_param, new Handler(
                Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.closeDialog(mLoadingDialog);
                String str_show_hint = getString(R.string.setting_success);
                if (msg.what == RequestInfo.codeFailure) {
                    str_show_hint = getString(R.string.network_error_please_check);
                } else {
                    String str_result = (String) msg.obj;
                    // The device answers with a status under the "2002" key. Only "0" counts as
                    // accepted: then cmd2002status takes the new value and the row redraws. Any
                    // other value keeps the old status and replaces the success toast with another
                    // message.
                    Map<String, String> map_result = XmlParseUtil.parseXMLToStringWithPull(str_result, Arrays.asList("2002"));
                    String result = map_result.get("2002");
                    if (result.equals("0")) {
                        cmd2002status = definition_index;
                        mAdapter.notifyItemChanged(mAdapter.kTableTypeVideoDefinition);
                    } else {
                        str_show_hint = getString(R.string.device_cannot_video_definition);
                    }
                }
                ToastHelper.show(DeviceSettingActivity.this, str_show_hint);
            }
        }, RequestInfo.codeSuccess);
    }

    private void onMicrophoneMode() {
        // The dialog opens only when the last 8012 read was "1". A null or unread ("8012") value
        // shows the plug-in prompt instead.
        if (cmd8012status == null || !cmd8012status.equals("1")) {
            ToastHelper.show(this, getString(R.string.plug_in_headset));
            return;
        }
        int selectedIndex = Arrays.asList(microphone_mode_arr).indexOf(mAdapter.str_microphone_mode);
        new AlertDialog.Builder(this).setTitle(getString(R.string.microphone_mode)).setSingleChoiceItems(microphone_mode_arr, selectedIndex,
                (dialog, which) -> {
                    // Position 0 sends par 0 directly. Position 1 checks the headphone state again
                    // before sending par 1, because a later 8012 reply may have changed it while
                    // the dialog was open.
                    if (which == 0) {// MIC
                        cmd8010status = "0";
                        changeMicrophoneMode(RequestInfo.urlMicrophoneModeNoumenon);
                    } else if (which == 1) {// HEADSET
                        if (cmd8012status == null || !cmd8012status.equals("1")) {
                            ToastHelper.show(DeviceSettingActivity.this, getString(R.string.please_choose_headset));
                        } else {
                            cmd8010status = "1";
                            changeMicrophoneMode(RequestInfo.urlMicrophoneModeHeadphone);
                        }
                    }
                    // The dialog closes on every choice, including a refused headset choice.
                    dialog.dismiss();
                }).create().show();
    }

    private void changeMicrophoneMode(String url) {
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.setting_wait));
        ApiCaller.getInstance().doHttpRequest(url, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String str_show_hint = getString(R.string.setting_success);
                if (msg.what == RequestInfo.codeFailure) {
                    str_show_hint = getString(R.string.network_error_please_check);
                } else {
                    mAdapter.notifyItemChanged(mAdapter.kTableTypeMicrophoneMode);
                    if (cmd8010status.equals("0")) {//刷新录音状态
                        change8010AfterRefreshState();
                    }
                }
                String finalStr_show_hint = str_show_hint;
                // When the loading dialog closes depends on the mode. For par 0, the record audio
                // refresh starts at once and the dialog closes here after 2000 ms. For par 1, the
                // refresh starts after the 2000 ms delay and its own reply closes the dialog. The
                // toast waits for the delay in both cases.
                postDelayed(() -> {
                    if (cmd8010status.equals("1")) {
                        change8010AfterRefreshState();
                    } else {
                        DialogUtils.closeDialog(mLoadingDialog);
                    }
                    ToastHelper.show(DeviceSettingActivity.this, finalStr_show_hint);
                }, 2000);
            }
        }, RequestInfo.codeSuccess);
    }

    private void change8010AfterRefreshState() {
        // Resets the field to its command code so it can serve again as the lookup key into the
        // fresh 3014 reply, as in getDeviceStatus.
        cmd8011status = "8011";
        ApiCaller.getInstance().doHttpRequest(RequestInfo.urlQueryCurrentStatus, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    String str_result = (String) msg.obj;
                    Map<String, String> map_result = XmlParseUtil.parseXMLToStringWithPull(str_result, Arrays.asList(cmd8011status));
                    // Redrawn only when the adapter has a record audio row; otherwise the field
                    // keeps "8011".
                    if (mAdapter.kTableTypeRecordAudio != -1) {
                        cmd8011status = map_result.get(cmd8011status);
                        mAdapter.notifyItemChanged(mAdapter.kTableTypeRecordAudio);
                        LogUtils.e("change8010AfterRefreshState", "cmd8011status = " + cmd8011status);
                    }
                    // Headphone state is read again too, which redraws the microphone mode and
                    // record audio rows once more.
                    getHeadphoneState();
                }
                // Closes the loading dialog only in headset mode. In built-in mode, the delayed
                // task in changeMicrophoneMode closes it.
                if (cmd8010status.equals("1")) {
                    DialogUtils.closeDialog(mLoadingDialog);
                }
            }
        }, RequestInfo.codeSuccess);
    }

    private void onRecordAudio() {
        // The row tap does nothing when headset mode is on and a headset is plugged in; in every
        // other case it only explains why, checking the plug first. Mode "0" with 8012 "1" shows
        // the choose-headset hint, 8012 "0" shows the plug-in hint whatever the mode, and unread
        // or null values fall through to the plug-in hint.
        if (cmd8010status != null && cmd8010status.equals("1") &&
                cmd8012status != null && cmd8012status.equals("1")) {
            return;
        }
        if (cmd8012status != null && cmd8012status.equals("0")) {
            ToastHelper.show(this, getString(R.string.plug_in_headset));
        } else if (cmd8010status != null && cmd8010status.equals("0")) {
            ToastHelper.show(this, getString(R.string.please_choose_headset));
        } else {
            ToastHelper.show(this, getString(R.string.plug_in_headset));
        }
    }

    private void onGSensor() {
        // Preselects from the adapter's str_g_sensor. The chosen position is sent unchanged as
        // par, so Med (position 2) sends par=2 and sets cmd2011status to "2".
        int selectedIndex = Arrays.asList(g_sensor_arr).indexOf(mAdapter.str_g_sensor);
        new AlertDialog.Builder(this).setTitle(getString(R.string.g_sensor)).setSingleChoiceItems(g_sensor_arr, selectedIndex,
                (dialog, which) -> {
                    if (which == 0) {// off
                        cmd2011status = "0";
                        changeGSensor(RequestInfo.urlGSensorOff);
                    } else if (which == 1) {// low
                        cmd2011status = "1";
                        changeGSensor(RequestInfo.urlGSensorLow);
                    } else if (which == 2) {// med
                        cmd2011status = "2";
                        changeGSensor(RequestInfo.urlGSensorMed);
                    } else if (which == 3) {// high
                        cmd2011status = "3";
                        changeGSensor(RequestInfo.urlGSensorHigh);
                    } else if (which == 4) {
                        cmd2011status = "4";
                        changeGSensor(RequestInfo.urlGSensorIdMax);
                    }
                    dialog.dismiss();
                }).create().show();
    }

    private void changeGSensor(String url) {
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.setting_wait));
        ApiCaller.getInstance().doHttpRequest(url, new Handler(
                Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String str_show_hint = getString(R.string.setting_success);
                if (msg.what == RequestInfo.codeFailure) {
                    str_show_hint = getString(R.string.network_error_please_check);
                } else {
                    mAdapter.notifyItemChanged(mAdapter.kTableTypeGSensor);
                }
                String finalStr_show_hint = str_show_hint;
                // The loading dialog and toast wait 1000 ms after the reply, on success and
                // failure alike.
                postDelayed(() -> {
                    DialogUtils.closeDialog(mLoadingDialog);
                    ToastHelper.show(DeviceSettingActivity.this, finalStr_show_hint);
                }, 1000);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * 点击事件：格式化设备
     */
    private void onFormatDevice() {
        // myDialog is shared with the reset and reconnect prompts, so its message and buttons are
        // set again here. Only the red confirm button sends anything.
        myDialog
                .setGone()
                .setMsg(getString(R.string.whether_format_device))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.comfirm), android.R.color.holo_red_light, v -> confirmFormatDevice()).show();
    }

    /**
     * 确认格式化
     */
    private void confirmFormatDevice() {
        // Command 3010 with par 1. On success, the free space is read again so that row reflects
        // the format.
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.formatting_sd_card));
        ApiCaller.getInstance().doHttpRequest(RequestInfo.urlFormat, new Handler(
                Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.closeDialog(mLoadingDialog);

                String msgStr = getString(R.string.format_success);
                if (msg.what == RequestInfo.codeFailure) {
                    msgStr = getString(R.string.network_error_please_check);
                } else {
                    getDeviceFreeSpace();
                }

                ToastHelper.show(DeviceSettingActivity.this, msgStr);
            }
        }, RequestInfo.codeSuccess);

    }

    /**
     * 点击事件 重置设备
     */
    private void onResetDevice() {
        // Same confirmation flow as formatting, with the reset message and confirmResetDevice
        // behind the confirm button.
        myDialog
                .setGone()
                .setMsg(getString(R.string.reset_device_hint_info))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.comfirm), android.R.color.holo_red_light, v -> confirmResetDevice()).show();


    }

    private void confirmResetDevice() {
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.reset_device_ing));
        // Command 3011. After success, the shared dialog becomes a prompt that cannot be
        // cancelled, and its confirm button restarts from MainActivity; the success toast shows
        // alongside it.
        ApiCaller.getInstance().doHttpRequest(RequestInfo.urlSystemReset, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.closeDialog(mLoadingDialog);
                String str_result = getString(R.string.setting_success);
                if (msg.what == RequestInfo.codeFailure) {
                    str_result = getString(R.string.network_error_please_check);
                } else {
                    myDialog.setGone()
                            .setMsg(getString(R.string.current_setting_need_reconnect))
                            .setPositiveButton(getString(R.string.comfirm), android.R.color.holo_red_light, v -> confirmReconnect())
                            .setCancelable(false)
                            .show();
                }
                ToastHelper.show(DeviceSettingActivity.this, str_result);
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * 修改设备名称/密码的弹框
     */
    private void onChangeDeviceInfo(String changeType) {
        //1.创建一个AlertDialog.Builder对象
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AlertDialog).create();
        //2.显示对话框
        alertDialog.show();
        //当点击对话框之外的地方是否让对话框消失
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();//window 窗口的对象，属于dialog的一部分
        // The dialog is shown before its window content is replaced, because showing an
        // AlertDialog installs its standard content, which would otherwise overwrite the custom
        // layout.
        window.setContentView(R.layout.alert_dialog_change_device_info);
        // AlertDialog blocks the soft keyboard when it has no text field of its own. Clearing this
        // flag lets the custom layout's EditTexts take input, and the next line raises the
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        EditText et_device_name = window.findViewById(R.id.et_device_name);
        EditText et_device_pwd = window.findViewById(R.id.et_device_pwd);
        // Both fields share one layout. The name field is pre-filled from the adapter, the
        // password field starts empty, and the branch below hides the one not being edited.
        et_device_name.setText(mAdapter.getgCurSSID());
        if (changeType.equals(kChangeDeviceName)) {//如果是修改设备名称 就隐藏密码的
            et_device_pwd.setVisibility(View.GONE);
        } else if (changeType.equals(kChangeDevicePwd)) {
            et_device_name.setVisibility(View.GONE);
        }
        TextView tv_confirm = window.findViewById(R.id.tv_confirm);
        TextView tv_cancel = window.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(v -> alertDialog.dismiss());
        // The input dialog closes and the loading dialog opens before any request. Each change
        // method must close the loading dialog itself, including on an early rejection.
        tv_confirm.setOnClickListener(v -> {
            alertDialog.dismiss();
            mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.setting_wait));
            String str_ssid = et_device_name.getText().toString();
            String str_pwd = et_device_pwd.getText().toString();
            if (changeType.equals(kChangeDeviceName)) {
                changeDeviceName(str_ssid);
            } else if (changeType.equals(kChangeDevicePwd)) {
                changeDevicePWD(str_pwd);
            }
        });
    }

    private void changeDeviceName(String str_ssid) {
        // 空格替换为不换行空格(UTF-8编码)
        String url = RequestInfo.urlSetSSID + Uri.encode(str_ssid.replace(" ", "\u00A0"));
        // Uri.encode sends each space as %C2%A0 and escapes the other reserved characters. On
        // success the SSID is read again and the Wi-Fi restart command follows, ending in the
        // reconnect prompt.
        ApiCaller.getInstance().doHttpRequest(url, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DialogUtils.closeDialog(mLoadingDialog);
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    DialogUtils.closeDialog(mLoadingDialog);
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.setting_success));
                    getDeviceInfo();
                    reconnectWiFi();
                }
            }
        }, RequestInfo.codeSuccess);
    }

    private void changeDevicePWD(String str_pwd) {
        // Passwords shorter than 8 characters are refused locally. For example, "abc1234" (7
        // characters) closes the loading dialog and shows a long toast, with no request sent.
        if (str_pwd.length() < 8) {
            DialogUtils.closeDialog(mLoadingDialog);
            ToastHelper.showLong(this, getString(R.string.device_pwd_length_need_8));
            return;
        }
        // Like the name, the password is passed through Uri.encode before being appended to
        // command 3004.
        String url = RequestInfo.urlSetPassphrase + Uri.encode(str_pwd, "UTF-8");
        ApiCaller.getInstance().doHttpRequest(url, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DialogUtils.closeDialog(mLoadingDialog);
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.setting_success));
                    // Same follow-up as a name change: read the SSID again and request the Wi-Fi
                    // restart.
                    getDeviceInfo();
                    reconnectWiFi();
                }
            }
        }, RequestInfo.codeSuccess);
    }

    private void reconnectWiFi() {
        // Sends 3018. On success, the shared dialog becomes a non-cancellable prompt whose only
        // action is confirmReconnect; a 404 only shows a toast.
        ApiCaller.getInstance().doHttpRequest(RequestInfo.urlReconnectWiFi, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DialogUtils.closeDialog(mLoadingDialog);
                super.handleMessage(msg);
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(DeviceSettingActivity.this, getString(R.string.network_error_please_check));
                } else {
                    myDialog.setGone()
                            .setMsg(getString(R.string.current_setting_need_reconnect))
                            .setPositiveButton(getString(R.string.comfirm), android.R.color.holo_red_light, v -> confirmReconnect())
                            .setCancelable(false)
                            .show();
                }
            }
        }, RequestInfo.codeSuccess);
    }

    private void confirmReconnect() {
        // CLEAR_TASK together with NEW_TASK removes every activity of the current task, this one
        // included, and starts MainActivity as the new root.
        startActivity(new Intent(DeviceSettingActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
