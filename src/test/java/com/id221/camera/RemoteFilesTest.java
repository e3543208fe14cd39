/*
 * The camera's files (RemoteFileActivity, opened from the home screen as the
 * user does, after the permission reminder was handled) listed, played, selected, deleted and
 * downloaded, photos shown in Album's gallery, and the download's selection rules.
 */
package com.id221.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.id221.camera.activity.DownloadFileActivity;
import com.id221.camera.activity.NewVideoPlayerActivity;
import com.id221.camera.activity.RemoteFileActivity;
import com.id221.camera.activity.VideoPlayerActivity;
import com.id221.camera.entity.FileInfo;
import com.id221.camera.net.ApiCaller;
import com.id221.camera.net.ConnectDeviceManager;
import com.id221.camera.utils.MediaLoader;
import com.id221.camera.utils.SPUtil;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.app.gallery.GalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RemoteFilesTest extends AppTest {
    /**
     * Prefix of a ly camera request as camera.requests records it. The command number and any par
     * value follow.
     */
    private static final String LY = "GET http://192.168.1.254/?custom=1&cmd=";
    /**
     * Prefix of the qz camera's POST requests under /app/. The rest of the path and the query
     * follow.
     */
    private static final String QZ = "POST http://192.168.169.1/app/";

    @Test
    public void lyFilesListedPlayedSelectedAndBackLeavesPlayback() throws Exception {
        startCamera(true, false);
        Activity files = fromOnlineHome(R.id.ll_remote_file);
        // Entering the files screen sends command 3001 with par=2. Leaving sends it again with
        // par=1.
        assertTrue(camera.requests.contains(LY + "3001&par=2"));
        listed(files, 1, "20260101_120003");
        listed(files, 2, "20260102_080000");
        // Tab 0 is listed last so that it is the page shown for the clicks that follow.
        listed(files, 0, "20260101_120005");

        row(files, 0, 0).performClick();
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player's URL is built from the record's backslash path: the Novatek/Movie folders
        // and the name, served over http by the camera.
        assertEquals("http://192.168.1.254/Novatek/Movie/20260101_120005.MP4", play.getStringExtra("VideoPlayURL"));

        TextView selector = files.findViewById(R.id.tv_selector);
        TextView selectAll = files.findViewById(R.id.tv_select_all);
        selector.performClick();
        // The selector reads "Cancel" while selection is on and goes back when it ends.
        assertEquals("Cancel", selector.getText().toString());
        selectAll.performClick();
        assertEquals("Select none", selectAll.getText().toString());
        // A row's checkbox follows select all only after the list redraws, hence the wait. The
        // label itself changes at once.
        waitFor(() -> ((CheckBox) row(files, 0, 0).findViewById(R.id.cb_select_item)).isChecked());
        selectAll.performClick();
        assertEquals("Select all", selectAll.getText().toString());
        waitFor(() -> !((CheckBox) row(files, 0, 0).findViewById(R.id.cb_select_item)).isChecked());

        // Only requests sent after this index belong to leaving the screen.
        int from = camera.requests.size();
        files.findViewById(R.id.iv_back).performClick();
        waitFor(files::isFinishing);
        // Leaving sends three commands in this order: 3001, then 2015, then 2001, each with par=1.
        // Requests without a par value are filtered out.
        assertEquals(List.of(LY + "3001&par=1", LY + "2015&par=1", LY + "2001&par=1"),
                camera.requests.subList(from, camera.requests.size()).stream().filter(r -> r.contains("&par=")).collect(Collectors.toList()));
    }

    @Test
    public void qzFilesListedTsPlayedInNewPlayerAndBackKeyLeavesPlayback() throws Exception {
        startCamera(false, true);
        Activity files = fromOnlineHome(R.id.ll_remote_file);
        // Entering a qz camera's files is a POST asking for playback to be entered.
        assertTrue(camera.requests.contains(QZ + "playback?param=enter"));
        listed(files, 1, "20260101_120003");
        listed(files, 2, "20260102_080000");
        listed(files, 0, "20260101_120004");

        row(files, 0, 0).performClick();
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(NewVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // A qz TS goes to NewVideoPlayerActivity. Its URL names port 80 and keeps the camera's own
        // /loop/ path.
        assertEquals("http://192.168.169.1:80/loop/20260101_120004.TS", play.getStringExtra("VideoPlayURL"));

        int from = camera.requests.size();
        // The hardware back key leaves the screen the same way as the back button does.
        files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(files::isFinishing);
        // the home screen's heartbeat runs on its own timer and may come in between
        assertEquals(List.of(QZ + "playback?param=exit", QZ + "enterrecorder", QZ + "setparamvalue?param=rec&value=1"),
                camera.requests.subList(from, camera.requests.size()).stream()
                        .filter(r -> r.startsWith("POST") && !r.equals(QZ + "getparamvalue?param=rec")).collect(Collectors.toList()));
    }

    @Test
    public void qzListWithAnIncompleteEntryShowsANetworkError() throws Exception {
        // The list names one file with nothing but a name. The screen must treat such a reply as a
        // network error rather than show the row.
        startCamera(false, true).garbled.put("/app/getfilelist", "{\"result\":0,\"info\":[{\"folder\":\"loop\",\"files\":[{\"name\":\"/loop/x.TS\"}]}]}");
        Activity files = fromOnlineHome(R.id.ll_remote_file);
        waitFor(() -> files.getString(R.string.network_error_please_check).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void selectionStaysWithThePageShownAndEachPageKeepsItsKindWhenRecreated() throws Exception {
        startCamera(true, false);
        // The chip is looked up as the home screen does it, because this activity is built
        // directly and needs the current IC name.
        ConnectDeviceManager.getInstance().getSSID(new Handler(Looper.getMainLooper()));
        waitFor(() -> !ConnectDeviceManager.getInstance().getCurrentICName().isEmpty());
        ActivityController<RemoteFileActivity> controller = Robolectric.buildActivity(RemoteFileActivity.class).setup();
        LocalFilesTest.assertSelectionLeftOnTabTap(controller.get(), "20260101_120005", "20260101_120003");
        Activity again = recreated(controller, RemoteFileActivity.class);
        listed(again, 1, "20260101_120003");
        // After recreation, page 1 still lists only its own kind, so tab 0's file does not show up
        // there.
        assertFalse(texts(page(again, 1)).contains("20260101_120005"));
        again.findViewById(R.id.tv_selector).performClick();
        assertEquals(View.VISIBLE, page(again, 1).findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void deleteThenAFailedReloadLeavesNoStaleRowsAndLeavingStopsTheChain() throws Exception {
        startCamera(false, true);
        // Puts a file in the camera's loop folder, next to the files it already holds.
        media("loop", "20260101_110000.TS");
        Activity files = fromOnlineHome(R.id.ll_remote_file);
        listed(files, 0, "20260101_110000");
        // With the list request left unanswered, the reload after the deletion fails.
        camera.unanswered.add("/app/getfilelist");
        files.findViewById(R.id.tv_selector).performClick();
        row(files, 0, 0).findViewById(R.id.cb_select_item).performClick();
        page(files, 0).findViewById(R.id.btn_delete).performClick();
        dialog().findViewById(R.id.tv_positive).performClick();
        waitFor(() -> files.getString(R.string.network_error_please_check).equals(ShadowToast.getTextOfLatestToast()));
        // A failed reload empties the list. Rows from before the deletion are not kept.
        assertEquals(0, ((RecyclerView) page(files, 0).findViewById(R.id.rv_remote_files)).getAdapter().getItemCount());

        // two files to delete, and the user leaves while the first still waits for the camera
        camera.unanswered.remove("/app/getfilelist");
        media("loop", "20260101_100000.TS");
        ActivityController<RemoteFileActivity> controller = Robolectric.buildActivity(RemoteFileActivity.class).setup();
        Activity shown = controller.get();
        listed(shown, 0, "20260101_100000");
        // From here on, the requests counted are those sent after the confirm.
        int from = deleteAll(shown);
        // The activity goes away at once, while the first deletion may still be waiting for the
        // camera.
        controller.pause().stop().destroy();
        // The first deletion request reaches the camera even though the screen is gone.
        waitFor(() -> camera.requests.subList(from, camera.requests.size()).stream().anyMatch(r -> r.contains("deletefile")));
        // a later reply of the camera's: by then the deletion's reply has reached the page too
        List<Message> later = new ArrayList<>();
        ApiCaller.getInstance().doHttpRequest("http://192.168.169.1/app/getsdinfo", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                later.add(msg);
            }
        }, 200);
        waitFor(() -> !later.isEmpty());
        // Only one deletion was sent. Once the screen is gone, the reply to the first deletion
        // does not start the second.
        assertEquals(1, camera.requests.subList(from, camera.requests.size()).stream().filter(r -> r.contains("deletefile")).count());
    }

    @Test
    public void deleteSendsOneRequestPerFileAndReloadsTheList() throws Exception {
        startCamera(false, true);
        media("loop", "20260101_110000.TS");
        Activity files = fromOnlineHome(R.id.ll_remote_file);
        listed(files, 0, "20260101_110000");
        // deleteAll selects every row of tab 0, the camera's own file and the one just added.
        int from = deleteAll(files);

        waitFor(() -> "Deleted".equals(ShadowToast.getTextOfLatestToast()));
        // One request per file, in list order: the newer 120004 TS first, then 110000.
        assertEquals(List.of("GET http://192.168.169.1/app/deletefile?file=/loop/20260101_120004.TS",
                        "GET http://192.168.169.1/app/deletefile?file=/loop/20260101_110000.TS"),
                camera.requests.stream().filter(r -> r.contains("deletefile")).collect(Collectors.toList()));
        // The camera's loop folder under the temporary root is empty after both deletions.
        assertEquals(0, new File(tmp.getRoot(), "media/loop").list().length);
        waitFor(() -> ((RecyclerView) page(files, 0).findViewById(R.id.rv_remote_files)).getAdapter().getItemCount() == 0);
        // After deleting, the list is reloaded with the loop folder's full range.
        assertTrue(camera.requests.subList(from, camera.requests.size()).contains("GET http://192.168.169.1/app/getfilelist?folder=loop&start=0&end=99999"));
    }

    @Test
    public void downloadStoresEachSelectedFileWholeAndRecordsIt() throws Exception {
        startCamera(true, false);
        File second = media("Movie", "20260101_110000.MP4");
        // With storage permission granted, the download button goes straight to the download
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity files = fromOnlineHome(R.id.ll_remote_file);
        listed(files, 0, "20260101_110000");
        files.findViewById(R.id.tv_selector).performClick();
        files.findViewById(R.id.tv_select_all).performClick();
        page(files, 0).findViewById(R.id.btn_download).performClick();

        // next() returns the activity the files screen started, here the download screen.
        Activity download = next(files);
        assertEquals(DownloadFileActivity.class, download.getClass());
        waitFor(download::isFinishing);
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        File dir = download.getExternalFilesDir("idCam");
        for (File original : List.of(new File(tmp.getRoot(), "media/Movie/20260101_120005.MP4"), second)) {
            // Each downloaded copy in the idCam folder must match the camera's file byte for byte.
            assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(new File(dir, original.getName()).toPath()));
        }
        RecyclerView rows = download.findViewById(R.id.rv_remote_files);
        // Both rows end at 100, one for each file.
        waitFor(() -> rows.getChildCount() == 2 && progress(rows, 0) == 100 && progress(rows, 1) == 100);
        // Each downloaded file gets a record, in the order of the selection.
        assertEquals(List.of("20260101_120005.MP4", "20260101_110000.MP4"),
                SPUtil.getVideosInfoFromLocal(download).stream().map(FileInfo::getName).collect(Collectors.toList()));
    }

    @Test
    public void backDuringDownloadAsksBeforeStopping() throws Exception {
        startCamera(true, false);
        // Not on the camera: every try fails and is retried, so the download never ends by itself.
        FileInfo missing = new FileInfo("X.MP4", "A:\\Novatek\\Movie\\X.MP4", "1", "0", "X", "32");
        Activity download = open(new Intent(RuntimeEnvironment.getApplication(), DownloadFileActivity.class)
                .putExtra("DownloadFiles", new ArrayList<>(List.of(missing))));
        download.findViewById(R.id.iv_back).performClick();
        // Back does not leave at once. It shows a dialog asking whether to stop.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Stop downloading?"));
        // the user stops while a retry is pending
        Field field = DownloadFileActivity.class.getDeclaredField("mainHandler");
        field.setAccessible(true);
        Handler retries = (Handler) field.get(download);
        // The test waits until a retry, a message with what 0, is queued before it confirms.
        waitFor(() -> retries.hasMessages(0));
        dialog().findViewById(R.id.tv_positive).performClick();
        assertTrue(download.isFinishing());
        // Stopping removes the queued retry, so no further try starts after the screen is
        // finishing.
        assertFalse(retries.hasMessages(0));
        // A stopped download records nothing.
        assertEquals(0, SPUtil.getVideosInfoFromLocal(download).size());
    }

    @Test
    public void downloadNeedsPermissionAndOneToFiveSelectedFiles() throws Exception {
        startCamera(true, false);
        for (int i = 0; i < 5; i++) {
            // Five more Movie files. Together with the camera's own 20260101_120005.MP4, select
            // all gives at least six, more than the five allowed.
            media("Movie", "20260101_11000" + i + ".MP4");
        }
        Activity files = fromOnlineHome(R.id.ll_remote_file);
        listed(files, 0, "20260101_110004");
        files.findViewById(R.id.tv_selector).performClick();
        View button = page(files, 0).findViewById(R.id.btn_download);
        button.performClick();
        assertEquals(files.getString(R.string.idcam_need_call_storage_space), ShadowToast.getTextOfLatestToast());
        // Without permission, the tap shows a toast and starts the system's permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(files).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        // With the permission granted but nothing selected, the tap only shows this toast.
        assertEquals("Please select the files to download", ShadowToast.getTextOfLatestToast());
        files.findViewById(R.id.tv_select_all).performClick();
        button.performClick();
        // With every row selected, the count exceeds five and the download is refused.
        assertEquals("You can download up to 5 files at a time", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts an activity. The permission request was already taken off the
        // queue above.
        assertNull(shadowOf(files).getNextStartedActivity());
    }

    @Test
    public void photoOpensAlbumGalleryLoadedByMediaLoader() throws Exception {
        startCamera(true, false);
        Activity files = fromOnlineHome(R.id.ll_remote_file);
        listed(files, 2, "20260102_080000");
        row(files, 2, 0).performClick();
        Intent gallery = shadowOf(files).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // A remote photo reaches the gallery as the camera's http URL, not as a local path.
        assertEquals(List.of("http://192.168.1.254/Novatek/Photo/20260102_080000.JPG"), gallery.getStringArrayListExtra(Album.KEY_INPUT_CHECKED_LIST));
        assertTrue(Album.getAlbumConfig().getAlbumLoader() instanceof MediaLoader);
        open(gallery);
        // Opening the gallery makes the loader fetch the photo from the camera, which shows up in
        // the request log.
        waitFor(() -> camera.requests.contains("GET http://192.168.1.254/Novatek/Photo/20260102_080000.JPG"));
    }

    /** Every file of the first page selected and deleted, confirmed: the count of requests before the confirm. */
    private int deleteAll(Activity files) {
        files.findViewById(R.id.tv_selector).performClick();
        files.findViewById(R.id.tv_select_all).performClick();
        page(files, 0).findViewById(R.id.btn_delete).performClick();
        // The count is taken before the confirm, so the deletion requests come after the returned
        // index.
        int from = camera.requests.size();
        dialog().findViewById(R.id.tv_positive).performClick();
        return from;
    }

    private static int progress(RecyclerView rows, int position) {
        // Reads the progress bar of a laid-out row. Its index is a child index, not an adapter
        // position.
        return ((ProgressBar) rows.getChildAt(position).findViewById(R.id.pb_progress)).getProgress();
    }

    static void listed(Activity files, int tab, String name) {
        ((TabLayout) files.findViewById(R.id.my_tab)).getTabAt(tab).view.performClick();
        // The tab's page may not exist right after the tap, so page() can be null until it does.
        waitFor(() -> page(files, tab) != null && texts(page(files, tab)).contains(name));
    }

    static View page(Activity files, int tab) {
        // Pages are found by the tag "f" plus the tab index. Before a page is created the result
        // is null.
        androidx.fragment.app.Fragment fragment = ((FragmentActivity) files).getSupportFragmentManager().findFragmentByTag("f" + tab);
        return fragment == null ? null : fragment.getView();
    }

    static View row(Activity files, int tab, int position) {
        // Only rows that have been laid out can be reached this way. Row 0 is the first child
        // shown.
        return ((RecyclerView) page(files, tab).findViewById(R.id.rv_remote_files)).getChildAt(position);
    }
}
