/*
 * Shows the files on a connected device in three tabs (normal video, warning video, photos), each
 * a RemoteFileFragment paged by ViewPager2, with tab titles supplied through TabLayoutMediator.
 * currentSelectedPosition follows the visible page and decides which fragment receives the
 * selector and select-all actions, whose results drive the two toolbar labels. Leaving by the back
 * icon, the back key or onTrimMemory always goes through exitFileModeAndStartMovieRecord. That
 * method asks ConnectDeviceManager to quit remote-file mode and finishes only when the handler
 * receives the reply. onResume merges the names of locally saved videos into
 * list_downloaded_file_name.
 */
package com.id221.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.id221.camera.R;
import com.id221.camera.base.BaseFragment;
import com.id221.camera.entity.FileInfo;
import com.id221.camera.fragment.RemoteFileFragment;
import com.id221.camera.net.ConnectDeviceManager;
import com.id221.camera.net.RequestInfo;
import com.id221.camera.utils.DialogUtils;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.SPUtil;
import com.id221.camera.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class RemoteFileActivity extends AppCompatActivity {
    private List<FileInfo> list_files = new ArrayList<>();
    /**
     * Names are added only if not already present, so repeated resumes never create duplicates.
     */
    private List<String> list_downloaded_file_name = new ArrayList<>();
    private TextView tv_selector;
    private TextView tv_select_all;
    private Dialog mLoadingDialog;
    /**
     * Index into mDatas, kept in step with the ViewPager2 page by onPageSelected; 0 is the
     * normal-video tab.
     */
    private int currentSelectedPosition = 0 ;

    public int getCurrentSelectedPosition() {
        return currentSelectedPosition;
    }

    private String[] tabTitles;
    private TabLayout mTabLayout;
    private ViewPager2 mViewPage;
    private List<Fragment> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏ActionBar（app name）
        getSupportActionBar().hide();
        setContentView(R.layout.activity_remote_file);
        initView();
    }

    private void initView()
    {
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            exitFileModeAndStartMovieRecord();
        });

        tv_selector = findViewById(R.id.tv_selector);
        tv_selector.setOnClickListener(v -> {
            // A true result is treated as the fragment having entered selection mode: the label
            // offers cancel and select-all is shown. A false result restores the idle labels.
            if (((BaseFragment)mDatas.get(currentSelectedPosition)).setDownloadState())
            {
                tv_selector.setText(R.string.cancel);

                tv_select_all.setVisibility(View.VISIBLE);
            }else{
                //UI显示
                tv_selector.setText(R.string.select);

                // Resets the select-all label to "all" so the next entry into selection mode
                // starts from the same state.
                tv_select_all.setText(R.string.all);

                tv_select_all.setVisibility(View.GONE);
            }
        });

        // Assigned after tv_selector's listener is registered; this works because the lambda reads
        // the field only when clicked.
        tv_select_all = findViewById(R.id.tv_select_all);
        tv_select_all.setOnClickListener(v -> {
            // The fragment's boolean picks the label: true shows "all", false shows "none".
            if(((BaseFragment)mDatas.get(currentSelectedPosition)).onSelectAllOrNone())
                tv_select_all.setText(R.string.all);
            else
                tv_select_all.setText(R.string.none);
        });

        // The order of these titles must match the order of the fragments added to mDatas, since
        // both are indexed by page position 0 to 2.
        tabTitles = new String[]{ getString(R.string.video_normal),getString(R.string.video_warning), getString(R.string.take_photos)};

        // Each fragment gets a type string that sets which category of remote files it shows.
        mDatas.add(new RemoteFileFragment(FileInfo.kVideoNormalType));
        mDatas.add(new RemoteFileFragment(FileInfo.kVideoWarningType));
        mDatas.add(new RemoteFileFragment(FileInfo.kTakePhotoType));
        BaseFragment.useRestoredPages(getSupportFragmentManager(), mDatas);

        mTabLayout = findViewById(R.id.my_tab);
        mViewPage = findViewById(R.id.my_viewpager);
        MyViewPageAdapter myPageAdapter = new MyViewPageAdapter(this,  mDatas);
        mViewPage.setAdapter(myPageAdapter);
        // Attached after mViewPage.setAdapter, because TabLayoutMediator.attach needs the
        // ViewPager2 to already have an adapter.
        new TabLayoutMediator(mTabLayout, mViewPage, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(tabTitles[position]);
                Log.i("mTabLayout",  "TabLayoutMediator onConfigureTab = " + position);
            }
        }).attach();

        //对应ViewPage2当前展示的面板
        mViewPage.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The position is updated before the fragment's state is read, so the label
                // reflects the newly shown page.
                currentSelectedPosition = position;
                Log.i("mTabLayout", "registerOnPageChangeCallback onPageSelected = " + position);
                // Reads the fragment's currentDownloadState field directly to resync the selector
                // label, which is otherwise updated only by clicks.
                boolean isUnderSelect = ((BaseFragment)(mDatas.get(currentSelectedPosition))).currentDownloadState;
                //在切换界面的时候，UI状态没有实时更新
                if (isUnderSelect)
                    tv_selector.setText(R.string.cancel);
                else
                    tv_selector.setText(R.string.select);
                }
        });

        //Tab选中监听
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i("mTabLayout", "onTabSelected TabLayout = " + tab);
                //切换页面时，如果是下载模式，退出下载模式
                if (tv_selector.getText().toString().equals(getString(R.string.cancel))) {
                    tv_selector.callOnClick();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.i("mTabLayout", "onTabUnselectedTabLayout = " + tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("mTabLayout", "onTabReselectedTabLayout = " + tab);
            }
        });
    }

    //全选或全不选操作引起的UI变化
    public void onManualSelectedAll(boolean isSelectedAll)
    {
        // Callers pass true when every item is selected; the label then offers "none", otherwise
        // "all".
        if(isSelectedAll)
            tv_select_all.setText(R.string.none);
        else
            tv_select_all.setText(R.string.all);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume rescans the saved list; contains is a linear search, so the merge grows with
        // both list sizes.
        List<FileInfo> fileInfoList = SPUtil.getVideosInfoFromLocal(this);
        for(FileInfo fileInfo : fileInfoList)
        {
            if(!list_downloaded_file_name.contains(fileInfo.getName()))
                list_downloaded_file_name.add(fileInfo.getName());
        }
    }

    /**
     * Puts the toolbar into the same idle state as the else branch of the tv_selector click,
     * without calling into any fragment.
     */
    public void clearDownloadState() {
        tv_selector.setText(R.string.select);

        tv_select_all.setText(R.string.all);

        tv_select_all.setVisibility(View.GONE);
    }

    private void onRecyclerViewItemClick(int pos){
        Log.i("RemoteFileAdapter", "onItemClick position = " + pos);
        // Opens VideoPlayerActivity with the item's thumbnail URL, file URL and name, under that
        // activity's public extra keys.
        FileInfo fi_item = list_files.get(pos);
        Log.i("RemoteFileAdapter", "onItemClick fi_item = " + fi_item.toString());
        Intent videoPlayerIntent = new Intent(this, VideoPlayerActivity.class);

        videoPlayerIntent.putExtra(VideoPlayerActivity.kVideoPlayUrlThumbnail, fi_item.getTurl());
        videoPlayerIntent.putExtra(VideoPlayerActivity.kVideoPlayURL, fi_item.getFurl());
        videoPlayerIntent.putExtra(VideoPlayerActivity.kVideoPlayTitle, fi_item.getName());

        startActivity(videoPlayerIntent);
    }

    /**
     * Returns true only when write permission is already granted. Otherwise it requests both read
     * and write permissions with request code 1, shows a toast and returns false, so the caller
     * has to try again after the user answers.
     */
    public boolean verifyStoragePermissions(Activity activity) {
        // 检查是否具有写外部存储的权限
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // 权限还未授予
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // 申请权限，让系统弹出权限申请对话框
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            ToastHelper.show(activity, getString(R.string.idcam_need_call_storage_space));
            return false;
        } else { // 权限已经授予
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN events are examined. Back returns true, so the default handling never
        // finishes the activity directly; finishing waits for the device reply.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitFileModeAndStartMovieRecord();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitFileModeAndStartMovieRecord()
    {
        DialogUtils.closeDialog(mLoadingDialog);
        mLoadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.loading_wait), false);
        //先退出文件模式
        ConnectDeviceManager.getInstance().quit2RemoteFile(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                DialogUtils.closeDialog(mLoadingDialog);
                // What 404 adds is a network-error toast; both branches close the activity once
                // the device has answered.
                if (msg.what == RequestInfo.codeFailure){
                    ToastHelper.show(RemoteFileActivity.this, getString(R.string.network_error_please_check));
                    finish();
                }else {
                    finish();
                }
            }
        });
    }

    //因系统内存不足，所有正在后台执行的线程都可能被停止
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtils.d("AppStatus", "RemoteFileActivity onTrimMemory level = " + level);
        // Runs at every trim level, so any memory pressure report leaves remote-file mode and
        // closes the screen.
        exitFileModeAndStartMovieRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void onDownloadFile(){
    }

    /**
     * Serves the pre-built fragment instances from the list it is given, and the page count is
     * that list's size.
     */
    private class MyViewPageAdapter extends FragmentStateAdapter
    {
        List<Fragment> mDatas  = new ArrayList<>();

        public MyViewPageAdapter( @NonNull FragmentActivity fragmentActivity, List<Fragment> data) {
            super(fragmentActivity);
            // Replaces the empty default with the caller's list, so the adapter and the activity
            // share the same mDatas instance.
            mDatas = data;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return mDatas.get(position);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
    }
}
