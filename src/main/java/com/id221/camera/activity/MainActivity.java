/*
 * Home screen that checks whether the phone is on the camera's Wi-Fi, shows an online or offline
 * panel, and opens live view, remote files, local files, the guide or the about page. onResume
 * waits two seconds and then asks ConnectDeviceManager for the SSID. The reply sets deviceConnect,
 * starts the shared heartbeat thread and triggers a one-time clock sync. Device actions first pass
 * a one-time permission prompt and then ask the device to get ready. They open the next screen
 * only on a non-404 reply and recheck state otherwise.
 */
package com.id221.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.id221.camera.R;
import com.id221.camera.base.BaseActivity;
import com.id221.camera.base.MyApplication;
import com.id221.camera.net.ApiCaller;
import com.id221.camera.net.ConnectDeviceManager;
import com.id221.camera.net.M1RequestInfo;
import com.id221.camera.net.RequestInfo;
import com.id221.camera.utils.DialogUtils;
import com.id221.camera.utils.FeatureFunction;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.SPUtil;
import com.id221.camera.utils.ToastHelper;
import com.id221.camera.utils.WifiUtils;
import com.id221.camera.widget.AppleAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout ll_device_offline, ll_device_online;
    private TextView tv_device_info_title;
    private TextView tv_device_info_subtitle;
    private Button btn_connect;
    private Dialog mLoadingDialog;
    /**
     * Set only by refreshDeviceState; it gates live view and remote files.
     */
    private boolean deviceConnect = false;
    /**
     * True at first show and after the user is sent to the Wi-Fi picker, so onResume covers the
     * wait with a loading dialog. It is cleared once a state reply arrives.
     */
    private boolean into_network_setting = true;
    /**
     * Static like mThread, so it tracks the heartbeat across activity instances. startTimerTask
     * sets it and the offline path clears it.
     */
    private static volatile boolean timer_task_running = false;

    private AppleAlertDialog myDialog;
    /**
     * Limits the device clock sync to one successful call per connection. It is reset when the
     * SSID query returns 404.
     */
    private boolean alreadySyncTime = false;

    /**
     * Process-wide heartbeat loop. Each pass sends a heartbeat, while timer_task_running, with a
     * handler that ignores the reply, then sleeps for the period ConnectDeviceManager reports. A
     * Thread object can be started only once, which is why startTimerTask checks isAlive before
     * calling start, and why going offline only clears the flag and wakes the sleep.
     */
    private static Thread mThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (timer_task_running) {
                    LogUtils.i("Thread", "getparamvalue?param=rec sendHeartbeatPackage");
                    ConnectDeviceManager.getInstance().sendHeartbeatPackage(new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(@NonNull Message msg) {
                            super.handleMessage(msg);
                        }
                    });
                }
                try {
                    Thread.sleep(ConnectDeviceManager.getInstance().getHeartbeatPeriod());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();

        SPUtil.setswCodec(this, true);

        checkUpgrade();

        //发送WIFI网络请求
        MyApplication.getInstance().requestWifiNetwork();
    }

    private LinearLayout ll_remote_file, ll_local_file, ll_connect_course, ll_about_app;

    private void initView() {
        ll_device_offline = findViewById(R.id.ll_device_offline);
        ll_device_online = findViewById(R.id.ll_device_online);
        tv_device_info_title = findViewById(R.id.tv_device_info_title);
        tv_device_info_subtitle = findViewById(R.id.tv_device_info_subtitle);

        ll_remote_file = findViewById(R.id.ll_remote_file);
        ll_remote_file.setOnClickListener(this);
        ll_local_file = findViewById(R.id.ll_local_file);
        ll_local_file.setOnClickListener(this);
        ll_connect_course = findViewById(R.id.ll_connect_course);
        ll_connect_course.setOnClickListener(this);
        ll_about_app = findViewById(R.id.ll_about_app);
        ll_about_app.setOnClickListener(this);

        btn_connect = findViewById(R.id.btn_connect);
        btn_connect.setOnClickListener(this);

        myDialog = new AppleAlertDialog(this).builder();
    }

    private boolean checkDialogOfPermission() {
        // Returns true once the prompt has been handled. Otherwise it shows the prompt and returns
        // false, so the tapped action stops and the user must tap again. Both buttons store the
        // handled flag, so the prompt appears at most once, even if declined.
        if (!SPUtil.getCheckedPermission(this)) {
            myDialog.setGone()
                    .setTitle(getString(R.string.warm_reminder))
                    .setMsg(getString(R.string.warm_reminder_content))
                    .setNegativeButton(getString(R.string.cancel), view -> {
                        SPUtil.saveCheckedPermission(MainActivity.this);
                    })
                    .setPositiveButton(getString(R.string.comfirm), view -> {
                        verifyStoragePermissions(MainActivity.this);
                        SPUtil.saveCheckedPermission(MainActivity.this);
                    }).show();

            return false;
        }
        return true;
    }

    /**
     * 判断是否有读写权限
     * 有：继续往下
     * 没有，申请权限
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Storage and location are requested separately, both with request code 1. A missing write
        // grant already asks for fine location as well, so location can be asked for twice in one
        // call.
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    1
            );
        }

        int locationPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        if (locationPermission !=  PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    },
                    1
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closing any existing dialog first keeps two loading dialogs from stacking when this
        // dialog is recreated.
        if (into_network_setting) {
            DialogUtils.closeDialog(mLoadingDialog);
            mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.loading_wait));
        }

        // getDeviceState runs on the main thread two seconds after every resume, so returning from
        // the Wi-Fi picker or any other screen refreshes the panel.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getDeviceState();
            }
        }, 2000);

        LogUtils.i("TimerTask", "onResume");
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; only the five views registered in initView reach here.
        switch (view.getId()) {
            case R.id.btn_connect:
                gotoConnect();
                break;
            case R.id.ll_remote_file:
                gotoRemoteFile();
                break;
            case R.id.ll_local_file:
                gotoLocalFile();
                break;
            case R.id.ll_connect_course:
                gotoConnectCourse();
                break;
            case R.id.ll_about_app:
                gotoAboutApp();
                break;
        }
    }


    private void getDeviceState() {
        ConnectDeviceManager.getInstance().getSSID(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                String data = null;
                // 404 means the device did not answer: the user is told it is offline, and the
                // time sync is re-armed for the next connection. Otherwise msg.obj carries the
                // device reply and the clock sync is attempted.
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(MainActivity.this, getString(R.string.toast_device_offline));
                    alreadySyncTime = false;
                } else {
                    data = (String) msg.obj;
                    syncLocalTime();
                }

                // refreshDeviceState treats a null name as offline. The loading dialog closes on
                // either outcome.
                refreshDeviceState(WifiUtils.getWifiName(MainActivity.this, data));

                into_network_setting = false;
                DialogUtils.closeDialog(mLoadingDialog);
            }
        });
    }


    /**
     * 根据是否连接设备以改变页面内容
     *
     * @param data
     */
    private void refreshDeviceState(String data) {
        // When data is null (offline), this stops the heartbeats if they are marked running and
        // shows the connect prompt. When data is present (online), it appends the name
        // to the subtitle, relabels the button for live view and starts the heartbeat if it is not
        // yet marked running.
        if (data == null) {
            if (timer_task_running) {
                mThread.interrupt();
                timer_task_running = false;
            }
            deviceConnect = false;
            ll_device_offline.setVisibility(View.VISIBLE);
            ll_device_online.setVisibility(View.GONE);
            tv_device_info_title.setText(R.string.device_info_title_offline);
            tv_device_info_subtitle.setText(R.string.device_info_subtitle_offline);
            btn_connect.setText(R.string.device_info_connect);
        } else {
            deviceConnect = true;
            ll_device_offline.setVisibility(View.GONE);
            ll_device_online.setVisibility(View.VISIBLE);
            tv_device_info_title.setText(R.string.device_info_title_online);
            tv_device_info_subtitle.setText(getString(R.string.device_info_subtitle_online) + data);
            btn_connect.setText(R.string.device_info_live);
            if (!timer_task_running) {
                startTimerTask();
            }
        }
    }


    /**
     * 启动心跳线程
     */
    private void startTimerTask() {
        // isAlive guards the one-time start of the static thread. The flag is set either way, so
        // later callers skip this method.
        timer_task_running = true;
        if (!mThread.isAlive()) {
            mThread.start();
        }
    }

    private void gotoRemoteFile() {
        if (!checkDialogOfPermission()) {
            return;
        }
        if (deviceConnect) {
            //先启动心跳包线程
            if (!timer_task_running) {
                startTimerTask();
            }
            // The dialog stays up until ready2RemoteFile replies. A 404 shows a network error and
            // reruns getDeviceState to refresh the panel; any other reply opens
            // RemoteFileActivity.
            mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.loading_resource_wait));
            ConnectDeviceManager.getInstance().ready2RemoteFile(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    DialogUtils.closeDialog(mLoadingDialog);
                    if (msg.what == RequestInfo.codeFailure) {
                        ToastHelper.show(MainActivity.this, getString(R.string.network_error_please_check));
                        getDeviceState();
                    } else {
                        Intent intent = new Intent(MainActivity.this, RemoteFileActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } else {
            ToastHelper.show(this, getString(R.string.first_connect_devices_then_live));
        }
    }

    private void gotoLocalFile() {
        Intent intent = new Intent(this, LocalFileActivity.class);
        startActivity(intent);
    }

    private void gotoConnect() {
        if (!checkDialogOfPermission()) {
            return;
        }
        if (deviceConnect) {
            //先启动心跳包线程
            if (!timer_task_running) {
                startTimerTask();
            }
            mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.loading_wait));
            // Same pattern as gotoRemoteFile, but it uses ready2CamLive and opens
            // LiveVideoActivity.
            ConnectDeviceManager.getInstance().ready2CamLive(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    DialogUtils.closeDialog(mLoadingDialog);
                    if (msg.what == RequestInfo.codeFailure) {
                        ToastHelper.show(MainActivity.this, getString(R.string.network_error_please_check));
                        getDeviceState();
                    } else {
                        Intent intent = new Intent(MainActivity.this, LiveVideoActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } else {
            //如果还未连接设备，则跳至连接页面
            into_network_setting = true;
            // into_network_setting is set just above, so onResume shows the loading dialog on
            // return. The system Wi-Fi picker is opened by its action.
            ToastHelper.show(this, getString(R.string.first_connect_devices_then_live));
            Intent intent = new Intent();
            intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
            startActivity(intent);
        }
    }

    private void gotoConnectCourse() {
        Intent intent = new Intent(this, ConnectCourseActivity.class);
        startActivity(intent);
    }

    private void gotoAboutApp() {
        Intent intent = new Intent(this, AboutAppActivity.class);
        startActivity(intent);
    }

    private void syncLocalTime() {
        if (!alreadySyncTime) {
            // Runs only until one call succeeds. A 404 leaves alreadySyncTime false, so the next
            // successful state check retries. The reply also closes the loading dialog.
            ConnectDeviceManager.getInstance().syncLocalTime(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    DialogUtils.closeDialog(mLoadingDialog);
                    if (msg.what == RequestInfo.codeFailure) {
                        ToastHelper.show(MainActivity.this, getString(R.string.network_error_please_check));
                    } else {
                        alreadySyncTime = true;
                    }
                }
            });
        }
    }

    private void checkUpgrade() {
        // Sends the installed version code to the update service as a query parameter.
        int current_version = FeatureFunction.getAppVersion(this);
        String path = "https://api.camvendor.example/api.php/api/getIdCamSoftwareVersionInfo?device=android&version=" + current_version;
        ApiCaller.getInstance().doHttpRequest(path, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Only a 200 reply is parsed, and state.code must be 0. The upgrade dialog appears
                // only when data.version is greater than the installed code: for example,
                // installed 5 and server 6 shows it, while 6 and 6 does not. A force value of "1"
                // makes the upgrade compulsory. Any parse error is printed and the check ends.
                if (msg.what == RequestInfo.codeSuccess) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        JSONObject statusJson = jsonObject.getJSONObject("state");
                        int stateCode = statusJson.getInt("code");
                        if (stateCode == 0) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            int version = dataJson.getInt("version");
                            if (current_version < version) {
                                boolean forced = dataJson.getString("force").equals("1");
                                String uri = dataJson.getString("uri");
                                DialogUtils.showVersionUpgrade(MainActivity.this, getString(R.string.version_upgrade_info), uri, forced);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, RequestInfo.codeSuccess);

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtils.d("AppStatus", "MainActivity onTrimMemory level = " + level);
    }

    @Override
    protected void onDestroy() {
        // The exit request to the device is sent from a separate thread. Its handler has no
        // handleMessage override, so the reply is ignored, and onDestroy does not wait for it.
        new Thread(() -> ApiCaller.getInstance().doPostRequest(M1RequestInfo.urlModeRecorderExit, new Handler(Looper.getMainLooper()), RequestInfo.codeSuccess)).start();

        LogUtils.d("AppStatus", "MainActivity onDestroy");

        super.onDestroy();
    }
}
