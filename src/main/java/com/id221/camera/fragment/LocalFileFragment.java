/*
 * Lists the locally saved files of one category (normal video, warning video or photo), chosen by
 * the string passed to the constructor, and lets the user preview, delete or export them to the
 * system album. initData filters the stored FileInfo records into list_sp_files, which the adapter
 * shows and every click handler indexes into. Item clicks open a gallery for photos or the video
 * player for videos. In selection mode, toggled by setDownloadState, delete removes files and
 * rewrites the stored record. Save walks the selection one index at a time on a background thread,
 * converting .TS files to .MP4 before copying each one out.
 */
package com.id221.camera.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import com.id221.camera.activity.LocalFileActivity;
import com.id221.camera.activity.NewVideoPlayerActivity;
import com.id221.camera.activity.VideoPlayerActivity;
import com.id221.camera.adapter.GridSpacingItemDecoration;
import com.id221.camera.adapter.LocalFileAdapter;
import com.id221.camera.base.BaseFragment;
import com.id221.camera.entity.FileInfo;
import com.id221.camera.utils.DialogUtils;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.SPUtil;
import com.id221.camera.utils.ToastHelper;
import com.id221.camera.utils.VideoConverter;
import com.id221.camera.widget.AppleAlertDialog;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * description：本地文件，照片或者视频
 */
public class LocalFileFragment extends BaseFragment {

    private LinearLayout ll_loading_hint;
    private ImageView iv_loading_hint;
    private TextView tv_loading_hint;
    private RecyclerView rv_remote_files;
    private Button btn_download, btn_delete;

    private LocalFileAdapter mAdapter;
    /**
     * Every stored FileInfo, reloaded in initData and written back through SPUtil after a delete;
     * list_sp_files holds only the entries that match currentVideoType.
     */
    private List<FileInfo> list_all_files = new ArrayList<>();
    private List<FileInfo> list_sp_files = new ArrayList<>();

    /**
     * Compared with kVideoNormalType, kVideoWarningType and kTakePhotoType to pick the filter in
     * initData, the click behaviour and the MIME type used when saving; a value matching none of
     * them leaves the list empty, and null would throw on the first equals call.
     */
    private String currentVideoType;
    /**
     * App-specific external directory named idCam; every local file path in this class is built as
     * this value plus "/" plus the FileInfo name.
     */
    public String saveFilePath;

    private AppleAlertDialog myDialog;
    private Dialog mLoadingDialog;

    /**
     * Used by the system when it re-creates the page; the type then comes from the arguments.
     */
    public LocalFileFragment() {
    }

    public LocalFileFragment(String currentVideoType) {
        this.currentVideoType = currentVideoType;
        Bundle arguments = new Bundle();
        arguments.putString("currentVideoType", currentVideoType);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentVideoType = getArguments().getString("currentVideoType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote_file, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resolved before initView because the adapter and every path built later depend on it.
        saveFilePath = getActivity().getExternalFilesDir("idCam").getPath();
        initView(view);
        initData();
    }

    private void initView(View view) {
        ll_loading_hint = view.findViewById(R.id.ll_loading_hint);
        iv_loading_hint = view.findViewById(R.id.iv_loading_hint);
        tv_loading_hint = view.findViewById(R.id.tv_loading_hint);

        btn_download = view.findViewById(R.id.btn_download);
        btn_download.setOnClickListener(v -> onSaveFileToAlbum());
        btn_download.setText(R.string.save_to_album);
        btn_delete = view.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(v -> onDeleteFile());

        rv_remote_files = view.findViewById(R.id.rv_remote_files);
        rv_remote_files.setLayoutManager(new GridLayoutManager(getActivity(), 3));// 创建一个布局管理器,3列
        rv_remote_files.addItemDecoration(new GridSpacingItemDecoration(3, 8, false));
        // The adapter shares list_sp_files and saveFilePath; its select-all callback is forwarded
        // to the host, so this fragment must live in a LocalFileActivity or the cast throws.
        mAdapter = new LocalFileAdapter(getActivity(), list_sp_files, saveFilePath, new LocalFileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onRecyclerViewItemClick(position);
            }

            @Override
            public void onManualSelectedAll(boolean isSelectedAll) {
                ((LocalFileActivity) getActivity()).onManualSelectedAll(isSelectedAll);
            }
        });
        rv_remote_files.setAdapter(mAdapter);
        // One dialog is built here and reused for every delete confirmation.
        myDialog = new AppleAlertDialog(getActivity()).builder();
    }

    /**
     * Each file is listed once when either check matches: the folder segment in getFurl or, failing
     * that, the getAttr value. For example, with kVideoWarningType a URL containing /SOS/ matches
     * the first check and an attr of emr matches the second.
     */
    private void initData() {
        list_all_files.clear();
        list_sp_files.clear();
        // Replaces the list object with the one SPUtil returns, so the clear above only empties
        // the previous list.
        list_all_files = SPUtil.getVideosInfoFromLocal(getActivity());
        for (FileInfo fileInfo : list_all_files) {
            if (currentVideoType.equals(FileInfo.kVideoNormalType) && fileInfo.getFurl().contains("/Movie/")) {
                list_sp_files.add(fileInfo);
            } else if (currentVideoType.equals(FileInfo.kVideoWarningType) && fileInfo.getFurl().contains("/SOS/")) {
                list_sp_files.add(fileInfo);
            } else if (currentVideoType.equals(FileInfo.kTakePhotoType) && fileInfo.getFurl().contains("/Photo/")) {
                list_sp_files.add(fileInfo);
            } else if (currentVideoType.equals(FileInfo.kVideoNormalType) && fileInfo.getAttr().equals("loop")) {
                list_sp_files.add(fileInfo);
            } else if (currentVideoType.equals(FileInfo.kVideoWarningType) && fileInfo.getAttr().equals("emr")) {
                list_sp_files.add(fileInfo);
            } else if (currentVideoType.equals(FileInfo.kTakePhotoType) && fileInfo.getAttr().equals("event")) {
                list_sp_files.add(fileInfo);
            }
        }
        mAdapter.notifyDataSetChanged(list_sp_files);
        // When nothing matched, the hint image and a no-data text are shown; otherwise the whole
        // hint layout is hidden.
        if (list_sp_files.isEmpty()) {
            iv_loading_hint.setVisibility(View.VISIBLE);
            tv_loading_hint.setText(getString(R.string.no_data));
        } else {
            ll_loading_hint.setVisibility(View.GONE);
        }
    }

    /**
     * Photos open a gallery over all listed photos starting at the clicked index and return early;
     * videos highlight the clicked cell and start the player on the local copy.
     */
    private void onRecyclerViewItemClick(int position) {
        if (currentVideoType.equals(FileInfo.kTakePhotoType)) {
            ArrayList<String> imageList = new ArrayList<>();
            for (int i = 0; i < list_sp_files.size(); i++) {
                FileInfo fileInfo = list_sp_files.get(i);
                // Paths are built in list_sp_files order, so the clicked position maps directly to
                // the same gallery index.
                imageList.add(saveFilePath + "/" + fileInfo.getName());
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
            return;
        }
        // currentClieckItem marks the highlighted cell, -1 for none; the old and new cells are
        // both redrawn so only one shows the border, e.g. moving from 2 to 5 refreshes items 2 and
        // 5.
        int lastIndex = mAdapter.currentClieckItem;
        mAdapter.currentClieckItem = position;
        if (lastIndex != -1) {
            mAdapter.notifyItemChanged(lastIndex);
        }
        mAdapter.notifyItemChanged(mAdapter.currentClieckItem);

        FileInfo fileInfo = list_sp_files.get(position);
        String filePath = saveFilePath + "/" + fileInfo.getName();
        Intent intent = new Intent(getActivity(), NewVideoPlayerActivity.class);
        //传入视频路径
        intent.putExtra(VideoPlayerActivity.kVideoPlayUrlThumbnail, fileInfo.getTurl());
        intent.putExtra(VideoPlayerActivity.kVideoPlayURL, filePath);
        intent.putExtra(VideoPlayerActivity.kVideoPlayTitle, fileInfo.getName());
        startActivity(intent);
    }

    private void onDeleteFile() {
        // The selection captured here is the list deleted later if the user confirms.
        List<FileInfo> listFilesSelected = mAdapter.getListFilesSelected();
        if (listFilesSelected.isEmpty()) {
            ToastHelper.show(getActivity(), getString(R.string.select_files));
            return;
        }

        myDialog.setGone().setMsg(getString(R.string.whether_delete_lacal_file))
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.delete), android.R.color.holo_red_light, view -> {
                    confirmDeleteFile(listFilesSelected);
                })
                .show();
    }

    /**
     * Deletes each file from disk only when it is a regular file, then drops the selected entries
     * from both lists.
     */
    private void confirmDeleteFile(List<FileInfo> listFilesSelected) {
        for (FileInfo fileInfo : listFilesSelected) {
            String filePath = saveFilePath + "/" + fileInfo.getName();
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        }
        list_all_files.removeAll(listFilesSelected);
        list_sp_files.removeAll(listFilesSelected);
        // Only list_all_files is persisted; list_sp_files is rebuilt from it by initData.
        SPUtil.saveVideosInfoToLocal(getActivity(), list_all_files);
        ToastHelper.showLong(getActivity(), getString(R.string.delete_done));
        //删除后,清空选中的文件集合,同时隐藏按钮
        mAdapter.clearListFilesSelected();
        // Leaves selection mode in the same way setDownloadState does, then tells the activity so
        // its own state matches.
        btn_download.setVisibility(View.GONE);
        btn_delete.setVisibility(View.GONE);
        mAdapter.setShowSelectedBtn(false);
        mAdapter.notifyDataSetChanged(list_sp_files);
        if (list_sp_files.isEmpty()) {
            ll_loading_hint.setVisibility(View.VISIBLE);
            iv_loading_hint.setVisibility(View.VISIBLE);
            tv_loading_hint.setText(getString(R.string.no_data));
        }
        currentDownloadState = false;
        LocalFileActivity activity = (LocalFileActivity) getActivity();
        if (activity != null) {
            activity.clearDownloadState();
        }
    }

    /**
     * Toggles selection mode, using the delete button's visibility as the current state: gone
     * means off, so the call turns it on and returns true.
     */
    @Override
    public boolean setDownloadState() {
        // Clears any playback highlight first, so selection mode never shows a leftover border.
        cleanClickItemBorder();
        if (btn_delete.getVisibility() == View.GONE) {
            btn_download.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);
            mAdapter.setShowSelectedBtn(true);
            currentDownloadState = true;
        } else {
            btn_download.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
            mAdapter.setShowSelectedBtn(false);
            currentDownloadState = false;
        }
        return currentDownloadState;
    }

    @Override
    public boolean onSelectAllOrNone() {
        return mAdapter.onSelectAllOrNone();
    }

    /**
     * Resets currentClieckItem to -1 and redraws only the cell that was highlighted; nothing is
     * redrawn when none was.
     */
    private void cleanClickItemBorder() {//单击播放后，点击编辑去掉蓝框
        int lastIndex = mAdapter.currentClieckItem;
        mAdapter.currentClieckItem = -1;
        if (lastIndex != -1) {
            mAdapter.notifyItemChanged(lastIndex);
        }
    }

    /**
     * 保存文件到相册里
     */
    private void onSaveFileToAlbum() {
        if (mAdapter.getListFilesSelected().size() == 0) {
            ToastHelper.show(getActivity(), getString(R.string.select_files));
            return;
        }
        //弹出保存等待框
        mLoadingDialog = DialogUtils.createLoadingDialog(getActivity(), getString(R.string.saving_file) + "…", false);
        // The handler posts from the UI thread; after a 500 ms delay a new thread starts the save
        // at index 0, and every UI change is then posted back with runOnUiThread.
        new Handler().postDelayed(() -> new Thread(() -> {
            saveFileToAlbum(0);
        }).start(), 500);
    }

    /**
     * Handles one selected file per call and recurses with index + 1. With three selected files,
     * the calls for 0, 1 and 2 save files, and the call with 3 shows the toast, clears the
     * selection, leaves selection mode and closes the dialog. The selection is reread on every
     * call, so it must not change while saving.
     */
    private void saveFileToAlbum(int index) {
        List<FileInfo> listFilesSelected = mAdapter.getListFilesSelected();
        if (index == listFilesSelected.size()) {
            getActivity().runOnUiThread(() -> {
                ToastHelper.show(getActivity(), getString(R.string.saved_photos));
                //保存成功后,清空选中的文件集合,同时隐藏按钮
                mAdapter.clearListFilesSelected();
                btn_download.setVisibility(View.GONE);
                btn_delete.setVisibility(View.GONE);
                mAdapter.setShowSelectedBtn(false);
                currentDownloadState = false;
                LocalFileActivity activity = (LocalFileActivity) getActivity();
                if (activity != null) {
                    activity.clearDownloadState();
                }
                DialogUtils.closeDialog(mLoadingDialog);
            });
            return;
        }
        // The title shows 1-based progress, e.g. index 0 of 3 selected gives 1/3.
        getActivity().runOnUiThread(() -> DialogUtils.changeTitle(mLoadingDialog, getString(R.string.saving_file) + ", " + (index + 1) + "/" + listFilesSelected.size()));
        FileInfo fileInfo = listFilesSelected.get(index);
        //判断文件后缀名
        String filePath = saveFilePath + "/" + fileInfo.getName();
        // Album name for a TS source, e.g. CLIP.ts becomes CLIP.MP4; other names pass through
        // unchanged.
        String fi_item_name = fileInfo.getName().replace(".TS", ".MP4").replace(".ts", ".MP4");
        if (filePath.endsWith(".TS") || filePath.endsWith(".ts")) {
            //判断转换后的文件是否已存在
            String outputMP4FilePath = filePath.replace(".TS", ".MP4").replace(".ts", ".MP4");
            File file = new File(outputMP4FilePath);
            if (file.exists()) {
                LogUtils.i("LocalFileFragment", "文件存在");
                handleMP4SaveToAlubm(outputMP4FilePath, fi_item_name);
                saveFileToAlbum(index + 1);
                return;
            }
            // The next index is advanced from the converter callback on both success and failure,
            // so a failed file is skipped and the loop still reaches its end; the return below
            // stops this call from advancing a second time.
            VideoConverter.convertTStoMP4(filePath, outputMP4FilePath, new VideoConverter.VideoConverterCallback() {
                @Override
                public void onSuccess() {// 转成功
                    handleMP4SaveToAlubm(outputMP4FilePath, fi_item_name);
                    saveFileToAlbum(index + 1);
                }

                @Override
                public void onFailed() {// 转失败
                    LogUtils.e("LocalFileFragment", "convertTStoMP4 onFailed");
                    saveFileToAlbum(index + 1);
                }
            });
            return;
        }
        // Files that are not TS are saved unchanged.
        handleMP4SaveToAlubm(filePath, fi_item_name);

        saveFileToAlbum(index + 1);

    }
    /**
     * 处理把文件添加到相册并通知系统相册刷新的逻辑
     */
    private void handleMP4SaveToAlubm(String filePath, String fi_item_name) {
        File file_from = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {// Android10及以上版本
            ContentResolver resolver = getActivity().getContentResolver();
            // 把文件插入到系统图库
            ContentValues mNewVideoValues = new ContentValues();
            // The entry is named after the file actually copied, which for a converted TS is the
            // .MP4 file; fi_item_name is used only on the older branch.
            mNewVideoValues.put(MediaStore.MediaColumns.TITLE, file_from.getName());
            mNewVideoValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file_from.getName());

            Uri insertLocal;
            // Photos go to the image collection as image/jpeg, everything else to the video
            // collection as video/mp4.
            if (currentVideoType.equals(FileInfo.kTakePhotoType)) {
                //若生成了uri，则表示该文件添加成功,使用流将内容复写到该uri中即可
                mNewVideoValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                insertLocal = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mNewVideoValues);
            } else {
                //若生成了uri，则表示该文件添加成功,使用流将内容复写到该uri中即可
                mNewVideoValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                insertLocal = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mNewVideoValues);
            }
            if (insertLocal == null) {
                LogUtils.d("downloadFiles", "Insert file to resolver failed.");
                return;
            }

            // copyFile writes into this stream; it is closed here whether the copy succeeds or not.
            try (OutputStream os_insetLocal = getActivity().getContentResolver().openOutputStream(insertLocal)) {
                copyFile(file_from.getAbsolutePath(), os_insetLocal);
            } catch (IOException e) {
                e.printStackTrace();
            }


            //发送广播，通知相册刷新
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan request carries the content URI returned by insert.
            mediaScanIntent.setData(insertLocal);
            getActivity().sendBroadcast(mediaScanIntent);
        } else {//android10以下版本保存到外部環境
            // On older versions the files go to a public external directory named idCam, created
            // with a single mkdir if it is missing.
            String rootPath = Environment.getExternalStoragePublicDirectory(
                    "idCam").getPath();
            File file_rootPath = new File(rootPath);
            if (!file_rootPath.exists()) {
                file_rootPath.mkdir();
            }
            // Uses the converted name, so a TS source is stored as .MP4.
            String toSavePath = rootPath + "/" + fi_item_name;
            InputStream is = null;
            OutputStream os = null;
            try {
                is = new FileInputStream(filePath);
                os = new FileOutputStream(toSavePath);
                byte[] buffer = new byte[1024];
                int length = 0;
                // Copies in 1024-byte chunks until read stops returning a positive count.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                LogUtils.d("saveFileToAlbum", "Android10以下保存到外部环境成功；路径：" + toSavePath);
                //刷新相册
                File f_SaveFile = new File(toSavePath);
                Intent intent_SaveFile = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(f_SaveFile);
                intent_SaveFile.setData(uri);
                getActivity().sendBroadcast(intent_SaveFile);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到保存的文件
            } catch (IOException e) {
                LogUtils.d("saveFileToAlbum", "Android10以下保存到外部环境失败：" + e.toString());
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 复制单个文件
    public boolean copyFile(String oldPath, OutputStream outputStream) {
        LogUtils.d("copyFile", "oldPath = " + oldPath);
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                if (!currentVideoType.equals(FileInfo.kTakePhotoType)) {
                    try (InputStream inStream = new FileInputStream(oldPath)) { //读入原文件
                        byte[] buffer = new byte[1444];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            // The running total is used only for the console printout.
                            bytesum += byteread; //字节数 文件大小
                            System.out.println(bytesum);
                            outputStream.write(buffer, 0, byteread);
                        }
                    }
                } else {
                    //图片转字节流
                    Bitmap bm = BitmapFactory.decodeFile(oldPath);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);//以质量100压缩为JPEG
                    // Frees the bitmap's pixels as soon as it has been encoded.
                    bm.recycle();
                }
                outputStream.close();

                return true;
            } else {
                LogUtils.w("copyFile", String.format("文件(%s)不存在。", oldPath));
            }
        } catch (Exception e) {
            LogUtils.e("copyFile", "复制单个文件操作出错");
            e.printStackTrace();
        }
        return false;
    }
}
