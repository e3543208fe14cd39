/*
 * Shows the camera's remote files of one type in a three-column grid and lets the user view,
 * download or delete them. onResume fetches the list through ConnectDeviceManager only while
 * list_files is empty, and the reply replaces list_files and is pushed into the adapter. Tapping a
 * photo opens a gallery over all photo URLs; tapping a video opens a player. In selection mode,
 * which the host activity toggles through setDownloadState, the download and delete buttons act on
 * the adapter's selected files. Deletion runs one request at a time and then empties list_files so
 * that the list is fetched again.
 */
package com.id221.camera.fragment;

import android.app.Dialog;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.id221.camera.R;
import com.id221.camera.activity.DownloadFileActivity;
import com.id221.camera.activity.NewVideoPlayerActivity;
import com.id221.camera.activity.RemoteFileActivity;
import com.id221.camera.activity.VideoPlayerActivity;
import com.id221.camera.adapter.GridSpacingItemDecoration;
import com.id221.camera.adapter.RemoteFileAdapter;
import com.id221.camera.base.BaseFragment;
import com.id221.camera.entity.FileInfo;
import com.id221.camera.net.ApiCaller;
import com.id221.camera.net.ConnectDeviceManager;
import com.id221.camera.net.M1RequestInfo;
import com.id221.camera.net.RequestInfo;
import com.id221.camera.utils.DialogUtils;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.SPUtil;
import com.id221.camera.utils.ToastHelper;
import com.id221.camera.widget.AppleAlertDialog;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemoteFileFragment extends BaseFragment {

    
    /**
     * Replaced whole by the fetched list and reset to a fresh empty list after deletion; its
     * emptiness is what lets getFileList fetch again.
     */
    private List<FileInfo> list_files = new ArrayList<>();
    private RecyclerView rv_remote_files;
    private RemoteFileAdapter mAdapter;
    /**
     * Either kVideoNormalType by default or the value passed in. It is sent to the device when
     * listing files and compared with kTakePhotoType to choose between the gallery and a player.
     */
    private String currentVideoType;
    private Button btn_download, btn_delete;
    private Dialog mLoadingDialog;
    private AppleAlertDialog myDialog;

    private LinearLayout ll_loading_hint;
    private ImageView iv_loading_hint;
    private TextView tv_loading_hint;

    /**
     * Names of files already saved locally, filled in onResume without duplicates and handed to
     * the adapter when it is built.
     */
    private List<String> list_downloaded_file_name = new ArrayList<>();

    public RemoteFileFragment(){
        this.currentVideoType = FileInfo.kVideoNormalType;
    }

    public RemoteFileFragment(String videoType) {
        this.currentVideoType = videoType;
        Bundle arguments = new Bundle();
        arguments.putString("currentVideoType", videoType);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the system re-creates gets its type back from the arguments.
        if (getArguments() != null) {
            currentVideoType = getArguments().getString("currentVideoType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_file, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {

        ll_loading_hint = view.findViewById(R.id.ll_loading_hint);
        iv_loading_hint = view.findViewById(R.id.iv_loading_hint);
        tv_loading_hint = view.findViewById(R.id.tv_loading_hint);

        btn_download = view.findViewById(R.id.btn_download);
    
        btn_download.setOnClickListener(v -> {
            onDownloadFile();
        });


        btn_delete = view.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(v -> {
            onDeleteFile();
        });

        rv_remote_files = view.findViewById(R.id.rv_remote_files);
        // Three columns, matching the span count given to the spacing decoration below.
        rv_remote_files.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rv_remote_files.addItemDecoration(new GridSpacingItemDecoration(3, 8, false));
        // The adapter is given list_files and the downloaded-name list; item taps are routed to
        // onRecyclerViewItemClick.
        mAdapter = new RemoteFileAdapter(getActivity(), list_files, list_downloaded_file_name, new RemoteFileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onRecyclerViewItemClick(position);
            }

            // Forwards the adapter's all-selected flag to the host, which must be a
            // RemoteFileActivity, or the cast throws.
            @Override
            public void onManualSelectedAll(boolean flag) {
                ((RemoteFileActivity)getActivity()).onManualSelectedAll(flag);
            }
        });
        rv_remote_files.setAdapter(mAdapter);

        
        // Built once and reused for every delete confirmation.
        myDialog = new AppleAlertDialog(getActivity()).builder();

    }

    

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when nothing is loaded yet, so returning to this screen keeps the current
        // list.
        getFileList();

        // Merges locally saved file names into the shared list, skipping any already present; a
        // name added on an earlier resume is not added twice.
        List<FileInfo> list_local = SPUtil.getVideosInfoFromLocal(getActivity());
        for (FileInfo fileInfo : list_local) {
            if (!list_downloaded_file_name.contains(fileInfo.getName())) {
                list_downloaded_file_name.add(fileInfo.getName());
            }
        }
    }

    

    /**
     * If no chip has been detected, ConnectDeviceManager returns without ever calling this
     * handler, so the loading hint stays as it is.
     */
    private void getFileList() {
        if (list_files.size() > 0) {
            return;
        }

        ConnectDeviceManager.getInstance().getFileList(currentVideoType, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                // The reply can arrive after the fragment has left its activity, and both
                // getString and the toast need one.
                if (getActivity() == null) return;

                // 404 is the failure code that the request helpers in this code post.
                if (msg.what == RequestInfo.codeFailure) {
                    ToastHelper.show(getActivity(), getString(R.string.network_error_please_check));
                }else {
                    
                    list_files.clear();
                    // The message object becomes the new list and replaces the field, so later
                    // taps and positions index into this list.
                    list_files = (List<FileInfo>) msg.obj;
                    
                    mAdapter.notifyDataSetChanged(list_files);
        
                    // An empty result keeps the hint area and shows the no-data text; otherwise
                    // the whole hint area is hidden.
                    if (list_files.isEmpty()) {
                        ll_loading_hint.setVisibility(View.VISIBLE);
                        iv_loading_hint.setVisibility(View.VISIBLE);
                        tv_loading_hint.setText(getString(R.string.no_data));
                    }else {
                        ll_loading_hint.setVisibility(View.GONE);           
                    }      
                }
            }
        });
       
    }

    private void onRecyclerViewItemClick(int position){
        // Photos open a view-only gallery over every full-size URL, starting at the tapped
        // position.
        if (this.currentVideoType.equals(FileInfo.kTakePhotoType)) {
            
            ArrayList<String> imageList = new ArrayList<>();
            for (FileInfo fileInfo : list_files) {
                imageList.add(fileInfo.getFurl());
            }
            Log.i("onRecyclerViewItemClick", "imageList = " + imageList);
            Album.gallery(this)
                .checkedList(imageList)
                .checkable(false)
                .currentPosition(position)
                .widget(Widget.newDarkBuilder(getActivity()).title(getString(R.string.photo)).build())
                .onResult(new Action<ArrayList<String>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<String> result) {
                        
                    }
                })
                .start();
        }else {
            // Moves the highlight: the previously tapped item, if there is one (-1 means none), is
            // redrawn without it, and the new item is redrawn with it.
            int lastCheckedItem = mAdapter.currentClieckItem;
            mAdapter.currentClieckItem = position;
            if (lastCheckedItem != -1) {
                mAdapter.notifyItemChanged(lastCheckedItem);
            }
            mAdapter.notifyItemChanged(mAdapter.currentClieckItem);

            FileInfo fileInfo = list_files.get(position);
            // TS streams need the alternative player
            if (fileInfo.getFurl().contains(".TS") || fileInfo.getFurl().contains(".ts")) {
                LogUtils.i("getFurl", " => " + fileInfo.getFurl());
                // Both players receive the same three extras: thumbnail URL, file URL and file
                // name.
                Intent intent = new Intent(getActivity(), NewVideoPlayerActivity.class);
                intent.putExtra(VideoPlayerActivity.kVideoPlayUrlThumbnail, fileInfo.getTurl());
                intent.putExtra(VideoPlayerActivity.kVideoPlayURL, fileInfo.getFurl());
                intent.putExtra(VideoPlayerActivity.kVideoPlayTitle, fileInfo.getName());
                startActivity(intent);
            }else {
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra(VideoPlayerActivity.kVideoPlayUrlThumbnail, fileInfo.getTurl());
                intent.putExtra(VideoPlayerActivity.kVideoPlayURL, fileInfo.getFurl());
                intent.putExtra(VideoPlayerActivity.kVideoPlayTitle, fileInfo.getName());
                startActivity(intent);
            }
            
        }
    }

    private void onDownloadFile(){
        // Stops here while storage permission is not granted.
        if (!verifyStoragePermissions(getActivity())) return;

        List<FileInfo> files = mAdapter.getListFilesSelected();
        if (files.size() == 0) {
            ToastHelper.show(getActivity(), getString(R.string.select_need_download_file));
            return;
        }                
        // At most five files per download; with six selected, a toast is shown and nothing starts.
        if (files.size() > 5) {
            ToastHelper.show(getActivity(), getString(R.string.once_download_five));
            return;
        }
        Intent intent = new Intent(getActivity(), DownloadFileActivity.class);
        // The list is passed as Serializable, so its runtime type must be serializable.
        intent.putExtra(DownloadFileActivity.kDownloadFiles, (Serializable) files);
        startActivity(intent);

        
        // Leaves selection mode once the files are handed off: the selection is cleared, the
        // buttons are hidden, the select buttons are turned off, and the host activity resets its
        // own state.
        mAdapter.clearListFilesSelected();
        btn_download.setVisibility(View.GONE);
        btn_delete.setVisibility(View.GONE);
        mAdapter.setShowSelectedBtn(false);

        currentDownloadState = false;
        RemoteFileActivity remoteFileActivity = (RemoteFileActivity) getActivity();
        if (remoteFileActivity != null) {
            remoteFileActivity.clearDownloadState();
        }
    }

    private void onDeleteFile(){
        // An empty selection only shows a toast, so deleteOneFile can rely on at least one file
        // being present.
        List<FileInfo> list_files_selected = mAdapter.getListFilesSelected();
        if (list_files_selected.size() == 0) {
            ToastHelper.show(getActivity(), getString(R.string.select_need_delete_file));
            return;
        }

        myDialog.setGone()
                .setMsg(getString(R.string.whether_delete_lacal_file))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.delete), android.R.color.holo_red_light, v -> {
                    // The loading dialog is created before the chain starts because each step
                    // retitles it and the last step closes it.
                    mLoadingDialog = DialogUtils.createLoadingDialog(getActivity(), getString(R.string.delete) + "…");
                    deleteOneFile(list_files_selected, 0);
                }).show();
    }

    // Deletes the selected files one after another, advancing once each request completes
    private void deleteOneFile(List<FileInfo> list_files_selected, int index) {
        // The title shows progress; for three files, index 0 reads "Delete 1/3".
        DialogUtils.changeTitle(mLoadingDialog, getString(R.string.delete) + " " + (index+1) + "/" + list_files_selected.size());
        FileInfo fileInfo = list_files_selected.get(index);
                    
        // The request form depends on the detected chip, and the QzIntegratedCircuit chip uses its
        // own delete endpoint.
        String url = RequestInfo.urlDeleteOneFile + fileInfo.getFpath();

        if (ConnectDeviceManager.getInstance().getCurrentICName().equals("QzIntegratedCircuit")) {
            url = M1RequestInfo.urlDeleteOneFile + fileInfo.getFpath();
        }

        // The handler ignores the request code and advances on any reply, success or 404 alike, so
        // one failed delete does not stop the rest.
        ApiCaller.getInstance().doHttpRequest(url, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // As in getFileList: once the fragment has left its activity, the chain ends.
                if (getActivity() == null) return;
                
                // After the last file, list_files is reset to a new empty list, which the adapter
                // also shows, so that the size check in getFileList lets the refetch through.
                if (index == list_files_selected.size() - 1) {
                    DialogUtils.closeDialog(mLoadingDialog);
                    ToastHelper.showLong(getActivity(), getString(R.string.delete_done));
                    mAdapter.clearListFilesSelected();
                    
                    list_files = new ArrayList<>();
                    mAdapter.notifyDataSetChanged(list_files);
                    getFileList();               
                }else {
                    deleteOneFile(list_files_selected, index+1);
                }                
            }
        }, RequestInfo.codeSuccess);
    }

    /**
     * Toggles selection mode, reading the current mode from whether the download button is
     * visible. It clears any tap highlight first and returns the new mode.
     */
    @Override
    public boolean setDownloadState() {
        cleanClickItemBorder();

        if (btn_download.getVisibility() == View.GONE) {
            btn_download.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);
            mAdapter.setShowSelectedBtn(true);

            currentDownloadState = true;
        }else {
            btn_download.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
            mAdapter.setShowSelectedBtn(false);

            currentDownloadState = false;
        }
        return currentDownloadState;
    }

    /**
     * Delegates select-all or select-none to the adapter and returns the adapter's result.
     */
    @Override
    public boolean onSelectAllOrNone() {
        return mAdapter.onSelectAllOrNone();
    }

    

    /**
     * Resets the adapter's tapped position to -1 and redraws the item that had the highlight, if
     * any.
     */
    private void cleanClickItemBorder() {
        int lastCheckedItem = mAdapter.currentClieckItem;
        mAdapter.currentClieckItem = -1;
        if (lastCheckedItem != -1) {
            mAdapter.notifyItemChanged(lastCheckedItem);
        }
    }

}
