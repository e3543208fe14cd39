/*
 * Collects a feedback form, checks it, and posts it as a JSON text message to a webhook URL with
 * OkHttp. initView wires the back and submit buttons and decodes the stored URL, so it must run
 * before onSubmit can send anything. onSubmit checks the required fields in a fixed order and
 * builds a multi-line message from the inputs, the app version and Build device fields. It then
 * shows a loading dialog and enqueues the POST. The asynchronous callbacks return to the UI thread
 * to close the shared mLoadingDialog, then either finish after a short delay or show a network
 * error.
 */
package com.id221.camera.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.id221.camera.R;
import com.id221.camera.base.BaseActivity;
import com.id221.camera.utils.DialogUtils;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.ToastHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    private final static String TAG = "FeedbackActivity";
    private Dialog mLoadingDialog;
    private EditText et_device_type, et_device_usage_region, et_email, et_phone, et_content;
    /**
     * Stored Base64-encoded; initView overwrites this field with the decoded text, which becomes
     * the request URL.
     */
    private String webhook = "aHR0cHM6Ly9xeWFwaS53ZWl4aW4ucXEuY29tL2NnaS1iaW4vd2ViaG9vay9zZW5kP2tleT1jNjc5M2FjNC0zMmUyLTQxZWUtYmNlNi0yMTFiNDZhMGVlM2U=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        et_device_type = findViewById(R.id.et_device_type);
        et_device_usage_region = findViewById(R.id.et_device_usage_region);
        et_email = findViewById(R.id.et_email);
        et_phone = findViewById(R.id.et_phone);
        et_content = findViewById(R.id.et_content);
        findViewById(R.id.tv_submit).setOnClickListener(view -> onSubmit());

        // Decoding runs once per onCreate; onSubmit reads this field as the already-decoded URL.
        webhook = new String(Base64.decode(webhook.getBytes(), Base64.DEFAULT));
    }

    /**
     * Looks up this app's own package through PackageManager and returns its versionName; any
     * exception is logged and null is returned, so the message would then read "Vnull".
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            LogUtils.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Validation stops at the first empty required field and shows a toast: device type, region,
     * email, then content. Phone is optional. Input is not trimmed, so text made only of spaces
     * passes.
     */
    private void onSubmit() {
        String device_type_value = et_device_type.getText().toString();
        if (device_type_value.isEmpty()) {
            ToastHelper.show(FeedbackActivity.this, getString(R.string.input_device_type));
            return;
        }

        String device_usage_region_value = et_device_usage_region.getText().toString();
        if (device_usage_region_value.isEmpty()) {
            ToastHelper.show(FeedbackActivity.this, getString(R.string.input_device_usage_region));
            return;
        }

        String email = et_email.getText().toString();
        if (email.isEmpty()) {
            ToastHelper.show(FeedbackActivity.this, getString(R.string.email_cannot_empty));
            return;
        }

        String phone = et_phone.getText().toString();

        String content = et_content.getText().toString();
        if (content.isEmpty()) {
            ToastHelper.show(FeedbackActivity.this, getString(R.string.feedback_content_cannot_empty));
            return;
        }

        // Created before the request and kept in a field so that either callback can close it.
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.submiting_feedback_content_waiting));
        // One label-value pair per line, joined by newlines; an empty phone still produces its
        // label with nothing after it.
        String textMsg = "应用名称：" + "idCam" + "\n" + "应用版本：" + "V" + getAppVersionName(this) + "\n" + "设备型号：" + device_type_value + "\n" + "使用地区：" + device_usage_region_value
                + "\n" + "OS Version：" + "Android " + Build.VERSION.RELEASE + "\n" + "Model：" + Build.MODEL + "\n" + "Brand：" + Build.BRAND + "\n" + "Device：" + Build.DEVICE
                + "\n" + "Board：" + Build.BOARD + "\n" + "Manufacturer：" + Build.MANUFACTURER
                + "\n" + "邮箱地址：" + email + "\n" + "手机号码：" + phone
                + "\n" + "反馈意见：" + content;
        String body = null;
        // Builds {"msgtype":"text","text":{"content":textMsg,"mentioned_list":["@all"]}}; a
        // JSONException is rethrown unchecked, which would end the click handler with a crash.
        try {
            JSONObject webhook_message = new JSONObject();
            webhook_message.put("msgtype", "text");

            JSONObject webhook_content = new JSONObject();
            webhook_content.put("content", textMsg);

            JSONArray mentioned_list_arr = new JSONArray();
            mentioned_list_arr.put("@all");
            webhook_content.put("mentioned_list", mentioned_list_arr);

            webhook_message.put("text", webhook_content);
            body = webhook_message.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        RequestBody requestBody = RequestBody.create(body, MediaType.parse("application/json; charset=utf-8"));

        // Request.Builder.url throws IllegalArgumentException if the decoded string is not an http
        // or https URL.
        Request request = new Request.Builder().url(webhook).post(requestBody).build();
        //接下来创建访问对象
        OkHttpClient client = new OkHttpClient();
        //再生成一个可以发起访问的访问对象
        Call call = client.newCall(request);

        //异步发起访问
        call.enqueue(new Callback() {
            // Runs on an OkHttp worker thread whenever any HTTP response arrives; a non-2xx reply
            // takes the failure path below, so the user can submit again.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                //收到服务器响应时回调该方法
                String response_obj = response.body().string();
                LogUtils.i(TAG,"request_url:" + webhook + " \n response_obj:" + response_obj);
                // The 800 ms delay keeps the loading dialog visible briefly before the success
                // toast and finish.
                runOnUiThread(() -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    DialogUtils.closeDialog(mLoadingDialog);
                    ToastHelper.show(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.feedback_success));
                    finish();
                }, 800));
            }

            // Runs on a worker thread when the request cannot complete, for example with no
            // connection or a timeout. The activity stays open so the user can submit again.
            @Override
            public void onFailure(Call call, IOException e) {
                //访问失败时回调此方法
                LogUtils.i(TAG,"onResponse Failure mRequestCode:" + e.toString());

                // The dialog and toast are view work and must run on the main thread, hence
                // runOnUiThread.
                runOnUiThread(() -> {
                    DialogUtils.closeDialog(mLoadingDialog);
                    ToastHelper.show(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.network_error_please_check));
                });
            }
        });
    }
}
