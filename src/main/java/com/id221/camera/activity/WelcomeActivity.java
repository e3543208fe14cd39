/*
 * Shows a splash screen, applies the app language from stored preferences or the system locale,
 * and after 2.5 seconds either opens MainActivity or shows a policy dialog until the user agrees.
 * The language step also sets isShowedGlobalContent, which picks the local reminder page and the
 * outside agreement and privacy links. Agreeing saves the flag and re-runs the same check one
 * second later, while declining ends the process. Every delayed step goes through one main-thread
 * handler, which onDestroy clears.
 */
package com.id221.camera.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.id221.camera.R;
import com.id221.camera.base.BaseActivity;
import com.id221.camera.entity.LanguageInfo;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.SPUtil;

import java.util.Locale;

/**
 * 开始页和用户协议弹窗
 */
public class WelcomeActivity extends BaseActivity {
    private WebView wv_policy;
    private AlertDialog mAlertDialog;
    private Handler handler;
    //是否弹了用户协议
    private boolean isShowedPrivacyPolicy = false;
    private View policyView;

    /**
     * Static, so it outlives this activity and is read by the link handler; in this file only the
     * Chinese branches change it, always to false.
     */
    public static boolean isShowedGlobalContent = true; //是否是全球内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        // Runs after setContentView, so the splash layout keeps the old locale while the policy
        // layout inflated next and the dialog button strings use the new one.
        settingLanguage();

        // Inflated once with no parent; the guard in gotoLogin keeps it from being given to a
        // second dialog, which would throw because a view can have only one parent.
        policyView = getLayoutInflater().inflate(R.layout.activity_web, null);
        wv_policy = policyView.findViewById(R.id.wv_policy);

        handler = new Handler(getMainLooper());
        handler.postDelayed(() -> gotoLogin(), 2500);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    //判断当前使用的语言，切换至对应语言
    private void settingLanguage() {
        String language = SPUtil.getAppLanguage(this);

        Resources resources = getResources();//获得res资源对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：像素、密度
        Configuration config = resources.getConfiguration();//获得设置对象
        // A null stored value and any unrecognized string both fall back to following the system
        // language.
        if (language == null) {
            config.locale = syncSystemLanguage();
        } else if (language.equals(LanguageInfo.kLanguageZh)) {
            config.locale = Locale.CHINESE;//应用内配置语言
            isShowedGlobalContent = false;
        } else if (language.equals(LanguageInfo.kLanguageZhHant)) {
            config.locale = Locale.TRADITIONAL_CHINESE;
            isShowedGlobalContent = false;
        } else if (language.equals(LanguageInfo.kLanguageKr)) {
            config.locale = Locale.KOREAN;
        } else if (language.equals(LanguageInfo.kLanguageEn)) {
            config.locale = Locale.ENGLISH;
        } else if (language.equals(LanguageInfo.kLanguageTh)) {
            config.locale = new Locale("th", "TH");
        } else {
            config.locale = syncSystemLanguage();
        }
        resources.updateConfiguration(config, dm);
    }

    //同步手机设置-跟随系统语言
    private Locale syncSystemLanguage() {
        Locale sysLocale = Locale.getDefault();//获得系统的默认语言设置
        String language = sysLocale.getLanguage();
        String country = sysLocale.getCountry();
        // Example: a system locale of zh_TW gives language zh and country TW, so the global flag
        // is cleared and Traditional Chinese is returned; any language other than zh, ko or th
        // ends in English.
        if (language.equals("zh")) {
            isShowedGlobalContent = false;
            if (country.equals("CN")) {
                return Locale.CHINESE;
            } else {
                return Locale.TRADITIONAL_CHINESE;
            }
        } else if (language.equals("ko")) {
            return Locale.KOREA;
        } else if (language.equals("th")) {
            return new Locale("th", "TH");
        } else {
            return Locale.ENGLISH;
        }
    }

    /**
     * 已同意用户协议则进入主页，否则弹出用户协议
     */
    private void gotoLogin() {
        if (SPUtil.getAgreement(this)) { //已同意用户协议
            startActivity(new Intent(this, MainActivity.class));
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Builds the dialog at most once per activity, even if this runs again while the
            // agreement does not yet read as saved.
            if (!isShowedPrivacyPolicy) {
                showPrivacyPolicy();
                isShowedPrivacyPolicy = true;
            }
        }
    }

    //显示用户协议
    private void showPrivacyPolicy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        wv_policy.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtils.e("shouldOverrideUrlLoading", "request.url = " + request.getUrl());
                String path = "https://vendor.example/";
                String request_url = request.getUrl().toString();
                // The tapped link is only checked for the two page names; anything else opens the
                // default site, and returning true keeps the WebView from loading it itself.
                if (request_url.contains("UserAgreement")) {
                    path = isShowedGlobalContent ? "https://vendor.example/docs/UserAgreement-en.html" : "https://vendor-cn.example/UserAgreement-zh_CN.html";
                } else if (request_url.contains("PrivacyPolicy")) {
                    path = isShowedGlobalContent ? "https://vendor.example/docs/privacyPolicy-en.html" : "https://vendor-cn.example/privacyPolicy-zh_CN.html";
                }
                Uri uri = Uri.parse(path);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        });
        if (isShowedGlobalContent) {    //国际版
            wv_policy.loadUrl("file:///android_asset/reminder.html");
        } else {    //中国区版本
            wv_policy.loadUrl("file:///android_asset/reminder-zh_CN.html");
        }

        builder.setView(policyView);

        builder.setPositiveButton(getString(R.string.welcome_agree), (dialog, which) -> {
            SPUtil.saveAgreeAgreement(this);
            // Re-enters gotoLogin instead of starting MainActivity directly, so the stored flag
            // decides the route.
            handler.postDelayed(() -> gotoLogin(), 1000);
        });

        builder.setNegativeButton(getString(R.string.welcome_exit_idCam), (dialog, which) -> {
            Process.killProcess(Process.myPid());
            System.exit(0);
        });

        // With cancel disabled and Back swallowed in onKeyDown, the dialog can only be left
        // through its two buttons.
        builder.setCancelable(false);
        mAlertDialog = builder.show();
        mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {    //拦截返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every pending callback, so no delayed gotoLogin runs on a
            // destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
