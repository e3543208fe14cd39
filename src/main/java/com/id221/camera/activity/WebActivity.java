/*
 * Shows the privacy policy in a WebView, choosing a global or a Chinese remote page by
 * WelcomeActivity.isShowedGlobalContent and falling back to a bundled asset page when the page
 * fails to load. With the extra "agree_agreement" set to true, the screen becomes a consent step:
 * the X icon refuses and closes, and the check icon records agreement and opens MainActivity. The
 * saved app language is applied before the activity is created, so its resources resolve in that
 * language.
 */
package com.id221.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.id221.camera.R;
import com.id221.camera.base.BaseActivity;
import com.id221.camera.base.MyApplication;
import com.id221.camera.entity.LanguageInfo;
import com.id221.camera.utils.SPUtil;

import java.util.Locale;

public class WebActivity extends BaseActivity {

    private WebView wv_policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the locale is already in place when the layout and strings
        // are loaded.
        initLanguage();//初始化语言
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();

    }


    private void initView() {

        findViewById(R.id.ll_web_view).setBackgroundResource(R.mipmap.other_page_bg);
        findViewById(R.id.ll_navigation).setVisibility(View.VISIBLE);

        //判断是否需要用户同意协议
        boolean use_agreement = getIntent().getBooleanExtra("agree_agreement", false);
        if (use_agreement) {

            ImageView iv_back = findViewById(R.id.iv_back);
            iv_back.setImageResource(R.mipmap.icon_x);
            iv_back.setOnClickListener(v -> onRefuse());
            ImageView iv_agree = findViewById(R.id.iv_agree);
            iv_agree.setImageResource(R.mipmap.icon_y);
            iv_agree.setVisibility(View.VISIBLE);
            iv_agree.setOnClickListener(v -> onAgree());
        } else{
            findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        }

        wv_policy = findViewById(R.id.wv_policy);
        wv_policy.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed page, not one of its images or scripts, is replaced.
                if (!request.isForMainFrame()) return;
                // The fallback asset is picked by the same flag as the remote page, so the
                // language of the policy stays the same after an error.
                if(WelcomeActivity.isShowedGlobalContent) {
                    wv_policy.loadUrl("file:///android_asset/privacyPolicy.html");
                }else{
                    wv_policy.loadUrl("file:///android_asset/privacyPolicy-zh_CN.html");
                }
            }
        });

        if(WelcomeActivity.isShowedGlobalContent){
            wv_policy.loadUrl("https://policy-global.example/privacyPolicy-en.html");
        }
        else{
            wv_policy.loadUrl("https://policy-cn.example/privacyPolicy-zh_CN.html");
        }
    }

    private void onRefuse() {
        finish();
    }

    private void onAgree() {
        // Agreement is recorded before MainActivity starts; finish then removes the consent screen
        // from the back stack.
        SPUtil.saveAgreeAgreement(this); //记录当前是否同意了协议
        startActivity(new Intent(WebActivity.this, MainActivity.class));
        finish();
    }

    //初始化语言
    private void initLanguage() {
        String language = SPUtil.getAppLanguage(this);
        // English is used when no language is saved or the saved key matches none of the branches.
        Locale locale = Locale.ENGLISH;
        if (language != null) {
            if (language.equals(LanguageInfo.kLanguageZh)) {
                locale = Locale.CHINESE;
            } else if (language.equals(LanguageInfo.kLanguageZhHant)) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else if (language.equals(LanguageInfo.kLanguageKr)) {
                locale = Locale.KOREAN;
            } else if (language.equals(LanguageInfo.kLanguageTh)) {
                // Thai has no predefined Locale constant, so it is built from the language and
                // country codes.
                locale = new Locale("th", "TH");
            } else {
                locale = Locale.ENGLISH;
            }
        }
        setLocale(locale);
    }

    public void setLocale(Locale locale) {
        // Locale.setDefault changes the default for the whole process, and the configuration is
        // updated on the application's resources, not only on this activity's.
        Locale.setDefault(locale);
        Context ctx = MyApplication.getInstance();
        Resources res = ctx.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        ctx.getResources().updateConfiguration(conf, res.getDisplayMetrics());
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so it stops loading and frees its
        // resources while the activity still exists.
        wv_policy.destroy();
        super.onDestroy();
    }
}
