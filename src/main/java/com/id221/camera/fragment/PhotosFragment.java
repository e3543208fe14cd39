/*
 * Fetches the device's file list over HTTP, keeps only entries whose URL contains /Photo/, and
 * shows them in a three-column grid. Clicking a cell opens a gallery that loads the photos from
 * their remote URLs. In selection mode, toggled by setDownloadState, the download button passes
 * the chosen FileInfo list to DownloadFileActivity and then leaves selection mode.
 */
package com.id221.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.id221.camera.R;
import com.id221.camera.activity.DownloadFileActivity;
import com.id221.camera.activity.RemoteFileActivity;
import com.id221.camera.adapter.GridSpacingItemDecoration;
import com.id221.camera.adapter.RemoteFileAdapter;
import com.id221.camera.base.BaseFragment;
import com.id221.camera.entity.FileInfo;
import com.id221.camera.net.ApiCaller;
import com.id221.camera.net.RequestInfo;
import com.id221.camera.utils.ToastHelper;
import com.id221.camera.utils.XmlParseUtil;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * description：远程照片
 */
public class PhotosFragment extends BaseFragment {

    private LinearLayout ll_loading_hint;
    private ImageView iv_loading_hint;
    private TextView tv_loading_hint;
    private RecyclerView rv_remote_files;
    private Button btn_download;

    private RemoteFileAdapter mAdapter;
    /**
     * Filled only by the response handler; this is the list the adapter shows and the gallery
     * indexes by position.
     */
    private List<FileInfo> list_files = new ArrayList<>();
    /**
     * Passed to the adapter but never filled in this class.
     */
    private List<String> list_downloaded_file_name = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_file, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    private void initView(View view) {
        ll_loading_hint = view.findViewById(R.id.ll_loading_hint);
        iv_loading_hint = view.findViewById(R.id.iv_loading_hint);
        tv_loading_hint = view.findViewById(R.id.tv_loading_hint);
        btn_download = view.findViewById(R.id.btn_download);
        btn_download.setOnClickListener(v -> onDownloadFile());
        rv_remote_files = view.findViewById(R.id.rv_remote_files);
        rv_remote_files.setLayoutManager(new GridLayoutManager(getActivity(), 3));// 创建一个布局管理器,3列
        rv_remote_files.addItemDecoration(new GridSpacingItemDecoration(3, 8, false));
        mAdapter = new RemoteFileAdapter(getActivity(), list_files, list_downloaded_file_name, new RemoteFileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onRecyclerViewItemClick(position);
            }

            // Left empty, which matches onSelectAllOrNone returning false.
            @Override
            public void onManualSelectedAll(boolean isSelectedAll) {

            }
        });
        rv_remote_files.setAdapter(mAdapter);
    }

    private void initData() {
        getFileList();
    }

    private void getFileList() {
        String url = RequestInfo.urlFileList;
        // The Handler is bound to the main looper, so handleMessage runs on the UI thread and may
        // touch views directly. A what value of 404 is treated as a network failure; any other
        // message is read as the XML response string in msg.obj.
        ApiCaller.getInstance().doHttpRequest(url, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The reply can arrive after the fragment has left its activity.
                if (getActivity() == null) return;
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(getActivity(), getString(R.string.network_error_please_check));
                    return;
                }
                // Parsed entries replace the earlier ones, and only those with /Photo/ in getFurl
                // are kept.
                List<FileInfo> list = XmlParseUtil.parseXMLWithPull((String) msg.obj);
                list_files.clear();
                for (FileInfo fileInfo : list) {
                    if (fileInfo.getFurl().contains("/Photo/")) {
                        list_files.add(fileInfo);
                    }
                }
                mAdapter.notifyDataSetChanged(list_files);
                // When no photo is listed, the hint image and a no-data text are shown; otherwise
                // the hint layout is hidden.
                if (list_files.isEmpty()) {
                    iv_loading_hint.setVisibility(View.VISIBLE);
                    tv_loading_hint.setText(getString(R.string.no_data));
                } else {
                    ll_loading_hint.setVisibility(View.GONE);
                }
            }
        }, 20001);
    }

    /**
     * Builds the gallery list from the remote URLs in list_files order, so the clicked position
     * maps directly to the gallery index.
     */
    private void onRecyclerViewItemClick(int position) {
        ArrayList<String> imageList = new ArrayList<>();
        for (FileInfo fileInfo : list_files) {
            imageList.add(fileInfo.getFurl());
        }
        Log.i("onRecyclerViewItemClick", "imageList = " + imageList);
        Album.gallery(this)
                .checkedList(imageList) // 初始预览图片
                .checkable(false) // 展示数据的时候的可否选择
                .currentPosition(position) // 从第几个位置开始预览起
                .widget(Widget.newDarkBuilder(getActivity()).title(getString(R.string.photo)).build()) // 设置Toolbar颜色
                .onResult(new Action<ArrayList<String>>() {
                    @Override
                    public void onAction(ArrayList<String> result) {

                    }
                })
                .start(); // 启动
    }

    private void onDownloadFile() {
        // Returns early when verifyStoragePermissions gives false.
        if (!verifyStoragePermissions(getActivity())) {
            return;
        }
        List<FileInfo> listFilesSelected = mAdapter.getListFilesSelected();
        if (listFilesSelected.size() == 0) {
            ToastHelper.show(getActivity(), getString(R.string.select_need_download_file));
            return;
        }
        Intent intent = new Intent(getActivity(), DownloadFileActivity.class);
        // The selected FileInfo list travels as a Serializable extra, so FileInfo and the list
        // must be serializable.
        intent.putExtra(DownloadFileActivity.kDownloadFiles, (Serializable) listFilesSelected);
        startActivity(intent);
        // After the handoff, the selection is cleared and both this fragment and the
        // RemoteFileActivity host leave selection mode.
        mAdapter.clearListFilesSelected();
        ((RemoteFileActivity) getActivity()).clearDownloadState();
        btn_download.setVisibility(View.GONE);
        mAdapter.setShowSelectedBtn(false);
    }

    @Override
    public boolean setDownloadState() {
        if (btn_download.getVisibility() == View.GONE) {
            btn_download.setVisibility(View.VISIBLE);
            mAdapter.setShowSelectedBtn(true);
            currentDownloadState = true;
        } else {
            btn_download.setVisibility(View.GONE);
            mAdapter.setShowSelectedBtn(false);
            currentDownloadState = false;
        }
        return currentDownloadState;
    }

    @Override
    public boolean onSelectAllOrNone() {
        return false;
    }
}
