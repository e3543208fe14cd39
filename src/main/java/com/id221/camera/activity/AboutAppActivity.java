/*
 * Shows the about screen. On creation it asks a server for customer-service details and keeps the
 * first email address returned. It then wires the back, feedback, protocol, language and
 * version-check rows. Tapping the check-version row sends the installed version number to the
 * server and compares it with the version the server reports. Both requests deliver their outcome
 * to a Handler on the main looper, so the toasts and dialogs they trigger run on the UI thread.
 * Responses carry a "state" object whose code 0 means success, with the payload under "data".
 */
package com.id221.camera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.id221.camera.R;
import com.id221.camera.base.BaseActivity;
import com.id221.camera.net.ApiCaller;
import com.id221.camera.net.RequestInfo;
import com.id221.camera.utils.DialogUtils;
import com.id221.camera.utils.FeatureFunction;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.ToastHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 软件升级：200是有升级，404是没有；
 */
public class AboutAppActivity extends BaseActivity {

    /**
     * Created by onCheckUpgrade and closed by its response handler before any result is shown.
     */
    private Dialog mLoadingDialog;
    /**
     * Fallback address, replaced only when the service-info request returns state code 0 and an
     * "email" array with an entry.
     */
    private String str_service_email = "support@example.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_app);

        // initData only starts the request, so initView does not wait for the response.
        initData();
        initView();
    }

    private void initData() {
        ApiCaller.getInstance().doHttpRequest("http://api.store.example/api/getCustomerServiceInfo", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any code other than codeFailure is treated as a response body in msg.obj; a
                // failed request is ignored and the default address stays.
                if (msg.what != RequestInfo.codeFailure) {

                    try {
                        JSONObject jObj = new JSONObject((String) msg.obj);
                        JSONObject state = jObj.getJSONObject("state");
                        int code = state.getInt("code");
                        // On a nonzero state code, the server's own message text is shown to the
                        // user unchanged.
                        if (code != 0) {
                            String msgString = state.getString("msg");
                            ToastHelper.show(AboutAppActivity.this, msgString);
                        } else {
                            JSONObject data = jObj.getJSONObject("data");
                            JSONArray email_list = data.getJSONArray("email");
                            // Only the first address is kept. A missing key or an empty array
                            // throws a JSONException, which is caught below and leaves the default
                            // in place.
                            str_service_email = (String) email_list.get(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, RequestInfo.codeSuccess);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        findViewById(R.id.ll_feedback).setOnClickListener(v -> onFeedback());

        findViewById(R.id.ll_software_protocol).setOnClickListener(v -> onProtocol());
        findViewById(R.id.ll_language).setOnClickListener(v -> onLanguage());

        TextView tv_version = findViewById(R.id.tv_version);
        // If the version lookup fails, getAppVersionName returns null and string concatenation
        // shows "Vnull".
        tv_version.setText("V" + getAppVersionName(this));
        findViewById(R.id.ll_check_version).setOnClickListener(v -> onCheckUpgrade());

    }

    private void onFeedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    private void onProtocol() {
        startActivity(new Intent(this, WebActivity.class));
    }

    private void onLanguage() {
        startActivity(new Intent(this, ChangeLanguageActivity.class));
    }

    /**
     * Reads the versionName of this app's own package from the PackageManager. Any exception is
     * logged and null is returned, so callers must accept null.
     */
    public static String getAppVersionName(Context context) {
        String versionName;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            LogUtils.e("VersionInfo", "Exception", e);
            versionName = null;
        }
        return versionName;
    }

    private void onCheckUpgrade() {
        mLoadingDialog = DialogUtils.createLoadingDialog(this, "正在检查更新，请稍候…");
        // The integer from FeatureFunction.getAppVersion is sent and compared, not the version
        // name shown in the label.
        int current_version = FeatureFunction.getAppVersion(this);
        String request_url = "https://api.vendor.example/app.php/api/getSoftwareVersionInfo" + "?device=android&version=" + current_version;
        ApiCaller.getInstance().doHttpRequest(request_url, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Closing the dialog first means it is dismissed on success, on failure and on
                // parse errors alike.
                DialogUtils.closeDialog(mLoadingDialog);
                // Unlike initData, only codeSuccess counts as a response here; any other code
                // shows the network error toast.
                if (msg.what == RequestInfo.codeSuccess) {
                    try {
                        JSONObject jObj = new JSONObject((String) msg.obj);
                        JSONObject state = jObj.getJSONObject("state");
                        int code = state.getInt("code");
                        // A nonzero state code shows nothing, and the dialog is already closed by
                        // this point.
                        if (code == 0) {
                            JSONObject data = jObj.getJSONObject("data");
                            int latest_version = data.getInt("version");
                            // An upgrade is offered only when the server number is strictly
                            // greater. For example, current 5 and latest 5 shows the up-to-date
                            // toast, while latest 6 opens the upgrade dialog.
                            if (current_version < latest_version) {
                                // Only the exact string "1" marks the update as forced; any other
                                // value, such as "true" or "0", makes it optional.
                                boolean forced_update = data.getString("force").equals("1");
                                String apk_url = data.getString("uri");
                                DialogUtils.showVersionUpgrade(AboutAppActivity.this, "有最新版本上线，是否更新？", apk_url, forced_update);
                            } else {
                                ToastHelper.show(AboutAppActivity.this, "您已经更新到最新版本！");
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.show(AboutAppActivity.this, getString(R.string.network_error_please_check));
                }


            }
        }, RequestInfo.codeSuccess);
    }
}
