/*
 * Base activity that reapplies the app's chosen language to its resources whenever the system
 * configuration changes.
 */
package com.id221.camera.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.LocaleList;

import com.id221.camera.entity.LanguageInfo;
import com.id221.camera.utils.SPUtil;

import java.util.Locale;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleList localeList = newConfig.getLocales();
        // Only the first, highest-priority system locale is passed on.
        Locale locale = localeList.get(0);
        changeAppLanguage(this, locale);
    }

    /**
     * 更改语言的方法
     *
     * @param context 上下文对象
     * @param locale  位置对象
     */
    public static void changeAppLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // A stored app language overrides the system locale; when none is stored or the stored
        // value matches no known constant, the given locale is used.
        String language_app = SPUtil.getAppLanguage(context);
        if (language_app == null) {
            configuration.locale = locale;
        } else if (language_app.equals(LanguageInfo.kLanguageZh)) {
            // 更新locale引用
            configuration.locale = Locale.CHINESE;
        } else if (language_app.equals(LanguageInfo.kLanguageZhHant)) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;
        } else if (language_app.equals(LanguageInfo.kLanguageKr)) {
            configuration.locale = Locale.KOREAN;
        } else if (language_app.equals(LanguageInfo.kLanguageEn)) {
            configuration.locale = Locale.ENGLISH;
        } else if (language_app.equals(LanguageInfo.kLanguageTh)) {
            configuration.locale = new Locale("th", "TH");
        } else {
            configuration.locale = locale;
        }
        // Writes the locale into this context's Resources, so strings loaded from them afterwards
        // use it.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
