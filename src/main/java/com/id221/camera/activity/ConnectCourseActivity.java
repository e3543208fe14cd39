/*
 * Connection guide opened from the home screen: shows, as text from the layout's strings, the
 * steps for joining the camera's Wi-Fi. The back button closes it and returns to the home screen.
 */
package com.id221.camera.activity;

import android.os.Bundle;

import com.id221.camera.R;
import com.id221.camera.base.BaseActivity;

public class ConnectCourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connect_course);

        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
