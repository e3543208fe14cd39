/*
 * Downloads the FileInfo list passed in the Intent under kDownloadFiles, one file at a time, into
 * the app's external "idCam" folder. Per-item progress is shown in a three-column grid. Each
 * download runs through OkHttpDownUtil with a callback. When a file finishes, it is announced to
 * the media scanner, appended to the list loaded from SPUtil, and the next index starts. The
 * accumulated list is saved back whenever the activity finishes. The index, failure and progress
 * counters are shared between the download callbacks and the main Handler. Failed attempts are
 * retried on that Handler one second apart. Back asks for confirmation before stopping.
 */
package com.id221.camera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.id221.camera.R;
import com.id221.camera.adapter.DownloadFileAdapter;
import com.id221.camera.adapter.GridSpacingItemDecoration;
import com.id221.camera.base.BaseActivity;
import com.id221.camera.entity.FileInfo;
import com.id221.camera.net.HttpDownListener;
import com.id221.camera.net.OkHttpDownUtil;
import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.SPUtil;
import com.id221.camera.utils.ToastHelper;
import com.id221.camera.widget.AppleAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DownloadFileActivity extends BaseActivity {
    // 本地存放视频的目录
    public String saveFilePath;
    /**
     * Files to fetch, in download order. The adapter is built on the same list, so
     * current_download_index also addresses adapter rows.
     */
    private List<FileInfo> list_files;
    /**
     * Starts as the list previously saved in SPUtil. Each completed file is appended, and the
     * whole list is written back on each exit path shown.
     */
    private List<FileInfo> list_downloaded_files;
    private RecyclerView rv_remote_files;
    /**
     * Advances when a file completes or is skipped, never on a failure, so a retry fetches the
     * same file again.
     */
    private int current_download_index = 0;
    /**
     * Counts consecutive failures. Any onResponse callback resets it, so only 50 failures in a row
     * with no data end the activity.
     */
    private int failure_tyr_count = 0;
    /**
     * Last percentage reported, used to skip callbacks that would repeat it.
     */
    private int current_progress = 0;
    private DownloadFileAdapter mAdapter;
    private Handler mainHandler;
    private OkHttpDownUtil currentDownloadingObj;
    private AppleAlertDialog myDialog;

    public static final String kDownloadFiles = "DownloadFiles";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_file);
        // 获取应用外部存储目录
        saveFilePath = getExternalFilesDir("idCam").getPath() ;
        File file = new File(saveFilePath);
        if (!file.exists()) {
            file.mkdir();
        }

        initData();
        initView();

        failure_tyr_count = 0;
        mainHandler = new Handler(Looper.getMainLooper());
        // Starts the chain at index 0. Every later download is started from the previous one's
        // callbacks.
        downloadFiles(list_files.get(current_download_index));
    }

    private void initData() {
        list_files = (List<FileInfo>) getIntent().getSerializableExtra(kDownloadFiles);
        list_downloaded_files = SPUtil.getVideosInfoFromLocal(this);
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.downloading_file);

        View tv_selector = findViewById(R.id.tv_selector);
        tv_selector.setVisibility(View.INVISIBLE);

        findViewById(R.id.iv_back).setOnClickListener(v -> showAlertDialog());

        rv_remote_files = findViewById(R.id.rv_remote_files);
        rv_remote_files.setLayoutManager(new GridLayoutManager(this, 3));
        rv_remote_files.addItemDecoration(new GridSpacingItemDecoration(3, 8, false));

        mAdapter = new DownloadFileAdapter(this, list_files);
        rv_remote_files.setAdapter(mAdapter);

        myDialog = new AppleAlertDialog(this).builder();
    }

    /**
     * The target path joins the folder and the server-supplied name as plain strings;
     * isInsideSaveFolder then decides whether the file may be written there.
     */
    private void downloadFiles(FileInfo file) {
        File mFile = new File(saveFilePath + "/" + file.getName());
        currentDownloadingObj = new OkHttpDownUtil();
        // A name that resolves outside the folder, such as "../x.mp4", is skipped and never added
        // to the downloaded list. The next file starts, or, if this was the last one, the list is
        // saved and the activity finishes.
        if (!isInsideSaveFolder(mFile)) {
            LogUtils.e("downloadFiles", "skip file name = " + file.getName());
            current_download_index++;
            if (current_download_index < list_files.size()) {
                downloadFiles(list_files.get(current_download_index));
            } else {
                // This branch can run inside onResponse when a skip follows a completed download,
                // so the UI work is moved to the main thread.
                runOnUiThread(() -> {
                    SPUtil.saveVideosInfoToLocal(DownloadFileActivity.this, list_downloaded_files);
                    ToastHelper.showLong(DownloadFileActivity.this, getString(R.string.download_done));
                    finish();
                });
            }
            return;
        }
        currentDownloadingObj.getRenewalDownRequest(file.getFurl(), mFile, new HttpDownListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("downloadFiles", "IOException = " + e);
                failure_tyr_count++;
                // Compared with ==; once the count reaches 50 no further retry is posted, so it
                // never goes higher.
                if (failure_tyr_count == 50) {
                    runOnUiThread(() -> {
                        SPUtil.saveVideosInfoToLocal(DownloadFileActivity.this, list_downloaded_files);
                        ToastHelper.show(DownloadFileActivity.this, getString(R.string.over_down_check_wifi));
                        finish();
                    });
                } else {
                    LogUtils.e("downloadFiles", "failure_tyr_count = " + failure_tyr_count);
                    // Retries the same index after one second. Posting through mainHandler lets
                    // the stop dialog cancel pending retries with removeCallbacksAndMessages.
                    mainHandler.postDelayed(() -> downloadFiles(list_files.get(current_download_index)), 1000);

                }

            }

            @Override
            public void onResponse(Call call, Response response, long mTotalLength, long mAlreadyDownLength) {
                failure_tyr_count = 0;
                // Percentage of bytes received. For example, 1,572,864 of 3,145,728 bytes gives
                // 50. Values above 100 are clamped below.
                int progress = (int) (mAlreadyDownLength * 100.0 / mTotalLength);
                if (progress > 100) {
                    progress = 100;

                }
                // Only a changed percentage reaches the adapter or the log.
                if (current_progress != progress) {
                    // The row is taken now: the index moves on below before the posted update runs.
                    int index = current_download_index;
                    // 小于2MB的文件只在50%和100%时刷新进度
                    if (mTotalLength < 2097152L) {
                        // Percentages 0, 50 and 100 pass this test; 37 does not.
                        if (progress % 50 == 0) {
                            int finalProgress = progress;
                            mainHandler.post(() -> mAdapter.notifyItemChanged(index, finalProgress));
                        }
                    } else {
                        int finalProgress = progress;
                        mainHandler.post(() -> mAdapter.notifyItemChanged(index, finalProgress));
                    }
                    current_progress = progress;
                    LogUtils.i("downloadFiles", "mTotalLength = " + mTotalLength + "; mAlreadyDownLength = " + mAlreadyDownLength
                            + "; index = " + current_download_index + "; progress = " + progress);
                }

                // Completion is detected by exact equality of the byte counts, not by the
                // percentage reaching 100.
                if (mTotalLength == mAlreadyDownLength) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(mFile));
                    // The broadcast asks the media scanner to index the finished file.
                    sendBroadcast(mediaScanIntent);

                    current_download_index++;
                    // The file is added before the end check, so the final save includes it.
                    list_downloaded_files.add(file);
                    if (list_files.size() == current_download_index) {
                        runOnUiThread(() -> {

                            // Closes a stop confirmation that is still open when the last file
                            // completes.
                            if (myDialog.isShowing()) {
                                myDialog.dismiss();
                            }

                            SPUtil.saveVideosInfoToLocal(DownloadFileActivity.this, list_downloaded_files);
                            ToastHelper.showLong(DownloadFileActivity.this, getString(R.string.download_done));
                            finish();
                        });

                    } else {
                        // The next download starts directly from this callback, not through
                        // mainHandler.
                        downloadFiles(list_files.get(current_download_index));
                    }

                }
            }
        });
    }

    /**
     * Both paths are made canonical so ".." segments and links are resolved before comparing.
     * Adding the separator stops a sibling folder such as "idCam2" from matching "idCam", and
     * rejects the folder itself when the name is empty. Any IOException rejects the file.
     */
    private boolean isInsideSaveFolder(File target) {
        try {
            String base = new File(saveFilePath).getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the same confirmation as the back icon instead of leaving right away.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            showAlertDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming stops the active download, drops queued retries, saves the files completed so far
     * and finishes. The file being downloaded is not added to the list. Cancel only closes the
     * dialog.
     */
    private void showAlertDialog() {
        myDialog.setGone().setMsg(getString(R.string.whether_stop_download)).setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.comfirm), v -> {
                    currentDownloadingObj.stop();
                    mainHandler.removeCallbacksAndMessages(null);
                    SPUtil.saveVideosInfoToLocal(DownloadFileActivity.this, list_downloaded_files);
                    finish();
                }).show();
    }
}
