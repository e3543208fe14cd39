/*
 * Lets the user pick one of five app languages from a single-choice list, with the currently saved
 * language pre-checked. Confirming saves the chosen language key through SPUtil and sets the
 * matching Locale on this activity's Resources configuration. It then restarts MainActivity in a
 * fresh task. The list position is the shared key: the label array, the pre-check chain and the
 * switch in onConfirm must keep the same order.
 */
package com.id221.camera.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.id221.camera.R;
import com.id221.camera.base.BaseActivity;
import com.id221.camera.entity.LanguageInfo;
import com.id221.camera.utils.SPUtil;
import com.id221.camera.utils.ToastHelper;

import java.util.Locale;

public class ChangeLanguageActivity extends BaseActivity {

    private ListView lv_language;
    private TextView tv_confirm ;
    /**
     * -1 means no row was tapped during this visit. The pre-check from saved settings does not set
     * it, so confirming without a tap changes nothing.
     */
    private int selected_index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        initViewe();
        initData();
    }

    private void initViewe() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        lv_language = findViewById(R.id.lv_language);
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(v-> onConfirm());
    }

    private void initData() {

        // Each index here matches a case in onConfirm and a branch in the saved-language check
        // below; reordering one without the others saves the wrong language.
        String[] values=new String[]{"中文简体","English","中文繁體","한국어","ภาษาไทย"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_checked,values);
        lv_language.setAdapter(adapter);
        //设置listview的选择模式为单选
        lv_language.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_language.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks the tapped row, records its position for onConfirm and reveals the
                // confirm button.
                lv_language.setItemChecked(position,true);
                selected_index = position;
                tv_confirm.setVisibility(View.VISIBLE);

            }
        });

        // A null saved value, or one that matches none of the five keys, leaves every row
        // unchecked.
        String current_language = SPUtil.getAppLanguage(this);
        if (null!=current_language){
            if (current_language.equals(LanguageInfo.kLanguageZh)){
                lv_language.setItemChecked(0,true);

            }else if (current_language.equals(LanguageInfo.kLanguageEn)){
                lv_language.setItemChecked(1,true);
            }else if (current_language.equals(LanguageInfo.kLanguageZhHant)){
                lv_language.setItemChecked(2,true);
            }else if (current_language.equals(LanguageInfo.kLanguageKr)){
                lv_language.setItemChecked(3,true);
            }else if (current_language.equals(LanguageInfo.kLanguageTh)){
                lv_language.setItemChecked(4,true);
            }
        }


    }

    private void onConfirm() {

        // Handles a confirm pressed without a tap: a toast is shown and nothing is saved or
        // reloaded.
        if (selected_index == -1){
            ToastHelper.show(this,"您未更改语言");
            return;
        }
        Resources resources = getResources();// 获得res资源对象
        DisplayMetrics metrics = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        // The Configuration object is changed in place and then written back with
        // updateConfiguration below.
        Configuration config = resources.getConfiguration();// 获得设置对象

        switch (selected_index) {
            case 0:
                SPUtil.saveAppLanguage(ChangeLanguageActivity.this, LanguageInfo.kLanguageZh);
                config.locale = Locale.CHINESE;
                break;
            case 1:
                SPUtil.saveAppLanguage(ChangeLanguageActivity.this, LanguageInfo.kLanguageEn);
                config.locale = Locale.ENGLISH;
                break;
            case 2:
                SPUtil.saveAppLanguage(ChangeLanguageActivity.this, LanguageInfo.kLanguageZhHant);
                config.locale = Locale.TRADITIONAL_CHINESE; // 繁体中文
                break;
            case 3:
                SPUtil.saveAppLanguage(ChangeLanguageActivity.this, LanguageInfo.kLanguageKr);
                config.locale = Locale.KOREAN;
                break;
            case 4:
                SPUtil.saveAppLanguage(ChangeLanguageActivity.this, LanguageInfo.kLanguageTh);
                config.locale = new Locale( "th", "TH" );
                //泰语TH
                break;
            // Only reached if rows are added without a matching case; such a row falls back to
            // English.
            default:
                SPUtil.saveAppLanguage(ChangeLanguageActivity.this, LanguageInfo.kLanguageEn);
                config.locale = Locale.ENGLISH;
                break;
        }
        // Applies the changed locale to these Resources before the restart.
        resources.updateConfiguration(config, metrics);

        new WebView(this).destroy();

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, this one
        // included, so navigation restarts from MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);


    }

}
