/*
 * The downloaded files (LocalFileActivity, three tabs of LocalFileFragment) from the
 * records SPUtil keeps and the files in the app's idCam folder: listed, played, shown in the
 * gallery, deleted, and saved to the album.
 */
package com.id221.camera;

import static com.id221.camera.RemoteFilesTest.listed;
import static com.id221.camera.RemoteFilesTest.page;
import static com.id221.camera.RemoteFilesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.id221.camera.activity.LocalFileActivity;
import com.id221.camera.activity.NewVideoPlayerActivity;
import com.id221.camera.entity.FileInfo;
import com.id221.camera.utils.SPUtil;
import com.yanzhenjie.album.Album;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

public class LocalFilesTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final File dir = app.getExternalFilesDir("idCam");

    @Test
    public void localFilesListedPlayedShownAndDeleted() throws Exception {
        // Three records, each with a small file in the folder: a ly MP4, a qz TS and a ly photo.
        // The test expects both videos on tab 0 and the photo on tab 2.
        downloaded(ly("Movie", "20260101_120005.MP4"), qz("loop", "20260101_120004.TS"), ly("Photo", "20260102_080000.JPG"));
        Activity files = open(new Intent(app, LocalFileActivity.class));
        // Tapping tab 2 and waiting for the photo's name makes sure that page has been created
        // before its first row is clicked.
        listed(files, 2, "20260102_080000");
        row(files, 2, 0).performClick();
        // The photo's full path in the idCam folder is passed to the gallery. The record's
        // camera-side path is not used.
        assertEquals(List.of(dir + "/20260102_080000.JPG"), shadowOf(files).getNextStartedActivity().getStringArrayListExtra(Album.KEY_INPUT_CHECKED_LIST));
        listed(files, 0, "20260101_120004");
        // Tab 0 holds both kinds of video, the TS of a qz record next to the MP4 of a ly record.
        assertTrue(texts(page(files, 0)).contains("20260101_120005"));

        // Row 0 of tab 0 is the 120005 MP4, as the played path in the extra shows.
        row(files, 0, 0).performClick();
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(NewVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Local playback goes to NewVideoPlayerActivity with the local path in the "VideoPlayURL"
        // extra.
        assertEquals(dir + "/20260101_120005.MP4", play.getStringExtra("VideoPlayURL"));

        files.findViewById(R.id.tv_selector).performClick();
        // The checkboxes appear only once the list redraws after the selector tap, so the test
        // waits before tapping one.
        waitFor(() -> row(files, 0, 0).findViewById(R.id.cb_select_item).isShown());
        row(files, 0, 0).findViewById(R.id.cb_select_item).performClick();
        page(files, 0).findViewById(R.id.btn_delete).performClick();
        dialog().findViewById(R.id.tv_positive).performClick();
        // After the confirm, the row leaves the list asynchronously. The test waits for that
        // before it checks the toast and the folder.
        waitFor(() -> !texts(page(files, 0)).contains("20260101_120005"));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "20260101_120005.MP4").exists());
        // The deleted file's record is dropped from SPUtil as well. The other two records keep
        // their order.
        assertEquals(List.of("20260101_120004.TS", "20260102_080000.JPG"), names(SPUtil.getVideosInfoFromLocal(app)));
    }

    /**
     * Robolectric's MediaExtractor reads nothing from a file, so the one readable TS gets its track
     * here: this checks the order of the saves, the skip of an unreadable file and the MediaStore
     * inserts, not the remux itself.
     */
    @Test
    public void saveToAlbumInsertsEachFileInOrderAndSkipsAnUnreadableOne() throws Exception {
        // Two loop TS files and one MP4. Only 120002 gets a readable track below, so 120001 is the
        // unreadable file that must be skipped.
        downloaded(qz("loop", "20260101_120001.TS"), qz("loop", "20260101_120002.TS"), ly("Movie", "20260101_120005.MP4"));
        // The single sample {4, 3, 2, 1} is what a remux of 120002 writes out.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(dir + "/20260101_120002.TS"), MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[] {4, 3, 2, 1});
        // One stream collects the bytes of every file written to the album, in the order they are
        // saved.
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        for (String row : List.of("1", "2")) { // the rows the shadow resolver's inserts return
            // The inserts return rows 1 and 2 in turn. Both rows lead to the same stream, so the
            // order of the writes can be read from it.
            shadowOf(app.getContentResolver()).registerOutputStreamSupplier(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row), () -> album);
        }
        saveAllVideos("20260101_120005");
        // Expected stream contents: the TS's sample bytes first, then the MP4 copied unchanged.
        // Its contents are its own name, as downloaded() wrote them. Nothing comes from 120001.
        assertEquals(new String(new byte[] {4, 3, 2, 1}) + "20260101_120005.MP4", album.toString());
        // The skipped TS leaves no MP4 behind in the folder.
        assertFalse(new File(dir, "20260101_120001.MP4").exists());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // There are only two inserts, one per saved file. The TS is saved under an .MP4 name, and
        // each insert has the video/mp4 type.
        assertEquals(List.of("20260101_120002.MP4 video/mp4", "20260101_120005.MP4 video/mp4"), inserts.stream()
                .map(i -> i.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + " " + i.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE))
                .collect(Collectors.toList()));
    }

    @Test
    public void saveToAlbumGoesOnWhenTheAlbumRefusesAFile() throws Exception {
        downloaded(ly("Movie", "20260101_120005.MP4"));
        // This provider takes MediaStore's authority and answers every insert with null, so the
        // album refuses each file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // The test passes only if the "Saved to the album" toast still appears, so a refused file
        // must not stop the run.
        saveAllVideos("20260101_120005");
    }

    /** The normal videos listed (one of them named), all selected and saved to the album. */
    private void saveAllVideos(String name) throws Exception {
        Activity files = open(new Intent(app, LocalFileActivity.class));
        listed(files, 0, name);
        files.findViewById(R.id.tv_selector).performClick();
        // Select all takes in every row of the shown page, tab 0 here.
        files.findViewById(R.id.tv_select_all).performClick();
        // On the local page, btn_download is the button that saves the selection to the album.
        page(files, 0).findViewById(R.id.btn_download).performClick();
        waitFor(() -> "Saved to the album".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void selectionStaysWithThePageShownWhenATabIsTappedOrTheScreenRecreated() throws Exception {
        // A Movie record and an SOS record. The test expects the first on tab 0 and the second on
        // tab 1.
        downloaded(ly("Movie", "20260101_120005.MP4"), ly("SOS", "20260101_120003.MP4"));
        ActivityController<LocalFileActivity> controller = Robolectric.buildActivity(LocalFileActivity.class).setup();
        assertSelectionLeftOnTabTap(controller.get(), "20260101_120005", "20260101_120003");
        // The activity is recreated through the controller. The checks that follow run on the new
        // instance.
        Activity again = recreated(controller, LocalFileActivity.class);
        listed(again, 1, "20260101_120003");
        again.findViewById(R.id.tv_selector).performClick();
        // After recreation, the selector acts on the page shown, tab 1, whose delete button
        // becomes visible.
        assertEquals(View.VISIBLE, page(again, 1).findViewById(R.id.btn_delete).getVisibility());
    }

    /** Selection on the first tab, then the second tab's header tapped: the first page leaves it. */
    static void assertSelectionLeftOnTabTap(Activity files, String first, String second) {
        // Tab 1 is shown first so that both pages exist before the selection starts on tab 0.
        listed(files, 1, second);
        listed(files, 0, first);
        files.findViewById(R.id.tv_selector).performClick();
        listed(files, 1, second);
        // Once tab 1's header is tapped, page 0 leaves selection: delete is hidden, select all is
        // hidden and the selector reads "Select" again.
        assertEquals(View.GONE, page(files, 0).findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.tv_select_all).getVisibility());
        assertEquals("Select", ((TextView) files.findViewById(R.id.tv_selector)).getText().toString());
    }

    /** Records the files as downloaded and puts a small file for each into the idCam folder. */
    private void downloaded(FileInfo... records) throws Exception {
        for (FileInfo record : records) {
            // Each file's contents are its own name in bytes. The album test reads these contents
            // back.
            Files.write(new File(dir, record.getName()).toPath(), record.getName().getBytes());
        }
        // The records are saved in the order given, the order in which the deletion test expects
        // the ones that remain.
        SPUtil.saveVideosInfoToLocal(app, List.of(records));
    }

    /**
     * The record of a ly file. The path joins the kind and the name with backslashes, and the
     * fifth value is the name without its extension. For example, ly("Movie",
     * "20260101_120005.MP4") gives A:\Novatek\Movie\20260101_120005.MP4 and 20260101_120005.
     */
    private static FileInfo ly(String kind, String name) {
        return new FileInfo(name, "A:\\Novatek\\" + kind + "\\" + name, "19", "0", name.substring(0, name.indexOf('.')), "32");
    }

    private static FileInfo qz(String folder, String name) {
        // The record of a qz file. The path is "/" + folder + "/" + name, for example
        // /loop/20260101_120004.TS. downloaded() and the deletion test both use its getName as the
        // bare file name.
        return new FileInfo(folder, "/" + folder + "/" + name, 0, 1, 0, 0, 0);
    }

    private static List<String> names(List<FileInfo> records) {
        return records.stream().map(FileInfo::getName).collect(Collectors.toList());
    }
}
