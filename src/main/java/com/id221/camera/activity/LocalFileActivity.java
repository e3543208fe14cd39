/*
 * Shows locally stored files in three swipeable tabs, one LocalFileFragment per file type, and
 * runs a selection mode for the page in view. The fragment list mDatas is shared with the
 * ViewPager2 adapter, so a page position is also the index into mDatas and tabTitles. The two
 * header buttons pass taps to the BaseFragment at currentSelectedPosition and relabel themselves
 * from the state it returns. The page-change callback keeps that position current. Outside callers
 * can push state back through onManualSelectedAll and clearDownloadState.
 */
package com.id221.camera.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.id221.camera.R;
import com.id221.camera.base.BaseFragment;
import com.id221.camera.entity.FileInfo;
import com.id221.camera.fragment.LocalFileFragment;

import java.util.ArrayList;
import java.util.List;

public class LocalFileActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    private ViewPager2 mViewPage;
    /**
     * Index of the page in view. It starts at 0, the first page ViewPager2 shows, and
     * onPageSelected updates it before any header tap reads it.
     */
    private int currentSelectedPosition = 0;
    private String[] tabTitles;
    /**
     * Pages in tab order. Index i backs both page i and tabTitles[i], so both arrays must keep the
     * same length and order.
     */
    private List<Fragment> mDatas=new ArrayList<>();
    private TextView tv_selector;
    private TextView tv_select_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's own header, with back button and title, takes the place of the action bar.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_remote_file);
        initView();
    }

    private void initView(){

        findViewById(R.id.iv_back).setOnClickListener(view -> finish());

        TextView tv_title = findViewById(R.id.tv_title);

        tv_title.setText(R.string.local_file);

        tv_selector = findViewById(R.id.tv_selector);

        // Toggles selection mode on the fragment in view. setDownloadState returns the new mode:
        // on true the button offers cancel and select-all appears; on false the select-all label
        // resets to all and is hidden. The lambda reads tv_select_all at click time, so the
        // assignment below is already in place when it runs.
        tv_selector.setOnClickListener(view -> {
            boolean state = ((BaseFragment) mDatas.get(currentSelectedPosition)).setDownloadState();
            if (state) {
                tv_selector.setText(R.string.cancel);
                tv_select_all.setVisibility(View.VISIBLE);
            } else {
                tv_selector.setText(R.string.select);
                tv_select_all.setText(R.string.all);
                tv_select_all.setVisibility(View.GONE);
            }
        });

        tv_select_all = findViewById(R.id.tv_select_all);
        // The label names what the next tap does: it shows all when onSelectAllOrNone returns true
        // and none otherwise.
        tv_select_all.setOnClickListener(view -> {
            boolean stateOfSelectAll = ((BaseFragment) mDatas.get(currentSelectedPosition)).onSelectAllOrNone();
            if (stateOfSelectAll) {
                tv_select_all.setText(R.string.all);
            } else {
                tv_select_all.setText(R.string.none);
            }
        });

        tabTitles = new String[]{
                getString(R.string.video_normal),
                getString(R.string.video_warning),
                getString(R.string.take_photos)
        };

        // Order must match tabTitles: normal video, warning video, photos.
        mDatas.add(new LocalFileFragment(FileInfo.kVideoNormalType));
        mDatas.add(new LocalFileFragment(FileInfo.kVideoWarningType));
        mDatas.add(new LocalFileFragment(FileInfo.kTakePhotoType));
        BaseFragment.useRestoredPages(getSupportFragmentManager(), mDatas);

        mTabLayout = this.findViewById(R.id.my_tab);
        mViewPage = this.findViewById(R.id.my_viewpager);

         // this本身实现了FragmentActivity，这里或者传this均可
        MyViewPageAdapter adapter = new MyViewPageAdapter(this, mDatas);
        mViewPage.setAdapter(adapter);

        //使用mediator将tablayout和viewpage2绑定在一起
        TabLayoutMediator mMediator = new TabLayoutMediator(mTabLayout, mViewPage, new TabLayoutMediator.TabConfigurationStrategy() {
            //重写onConfigureTab方法设置每个tabItem的显示名字
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(tabTitles[position]);
                Log.i("mTabLayout", "TabLayoutMediator onConfigureTab = " + position);
            }
        });
        // attach creates one tab per adapter item and keeps tab and page selection in step, so it
        // must run after setAdapter.
        mMediator.attach();

        // ViewPager2注册页面滑动监听回调
        mViewPage.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentSelectedPosition = position;
                Log.i("mTabLayout", "registerOnPageChangeCallback onPageSelected = " + position);
                // Reads the newly shown fragment's own mode, so the selector label reflects that
                // page rather than the one just left.
                boolean currentDownloadState = ((BaseFragment) mDatas.get(currentSelectedPosition)).currentDownloadState;
                if (currentDownloadState) {
                    tv_selector.setText(R.string.cancel);
                } else {
                    tv_selector.setText(R.string.select);
                }
            }
        });

        //tablayout 上的tab 事件监听
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i("mTabLayout", "onTabSelected TabLayout = " + tab);
                // Detects selection mode by comparing the shown text with the cancel string. If
                // the mode is on, a simulated tap makes the fragment at currentSelectedPosition
                // leave it and resets both header buttons.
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

    /**
     * Sets the select-all label from outside the activity: with everything selected it offers
     * none, otherwise all.
     */
    public void onManualSelectedAll(boolean isAll){
        if (isAll) {
            tv_select_all.setText(R.string.none);
        } else {
            tv_select_all.setText(R.string.all);
        }
    }

    /**
     * Returns the header to its idle look without calling any fragment, so the fragment's own mode
     * is left to the caller.
     */
    public void clearDownloadState(){
        tv_selector.setText(R.string.select);
        tv_select_all.setText(R.string.all);
        tv_select_all.setVisibility(View.GONE);
    }

    /**
     * Hands out the prebuilt fragments from the shared list instead of creating new ones, so item
     * count and positions follow mDatas.
     */
    private class MyViewPageAdapter extends FragmentStateAdapter {

        List<Fragment> mDatas = new ArrayList<>();

        public MyViewPageAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> mfragmentList) {
            super(fragmentActivity);
            this.mDatas = mfragmentList;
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
