/*
 * A rule the file jobs rest on: OkHttpDownUtil's resume and completion signal against the
 * stand-in camera.
 */
package com.id221.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.id221.camera.net.HttpDownListener;
import com.id221.camera.net.OkHttpDownUtil;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class FileRulesTest extends AppTest {
    /**
     * This is a file on the Ly chip's address, which the camera serves from media/Movie. Its name
     * ends in 120005 because startCamera appends the kind's length, and Movie has five letters.
     */
    private static final String URL = "http://192.168.1.254/Novatek/Movie/20260101_120005.MP4";

    @Test
    public void downloadResumesAfterTheBytesOnDiskAndSignalsCompletionOnce() throws Exception {
        startCamera(true, false);
        byte[] whole = Files.readAllBytes(new File(tmp.getRoot(), "media/Movie/20260101_120005.MP4").toPath());
        File dest = new File(tmp.getRoot(), "copy.MP4");
        // The first 100 000 bytes are written to disk beforehand to act as an interrupted
        // download.
        Files.write(dest.toPath(), Arrays.copyOf(whole, 100_000));

        List<long[]> progress = download(dest);
        assertTrue(progress.get(0)[1] > 100_000); // only the remaining bytes were fetched
        // Exactly one report has downloaded equal to total, so completion is signalled only once.
        assertEquals(1, progress.stream().filter(p -> p[1] == p[0]).count());
        // The file is 300 KiB plus the length of its name: 307 200 + 19 = 307 219 bytes, and the
        // last report shows that number on both sides.
        assertArrayEquals(new long[] {whole.length, whole.length}, progress.get(progress.size() - 1));
        assertArrayEquals(whole, Files.readAllBytes(dest.toPath()));

        assertEquals(List.of(whole.length + "/" + whole.length), text(download(dest))); // already complete
        camera.close();
        assertNull(download(dest).get(0)); // the camera is gone: onFailure
    }

    /** Downloads URL into dest; each onResponse as {total, downloaded}, onFailure as null. */
    private static List<long[]> download(File dest) {
        // CopyOnWriteArrayList is used because the callbacks arrive on OkHttp's threads while
        // waitFor reads the list on the test thread.
        List<long[]> events = new CopyOnWriteArrayList<>();
        new OkHttpDownUtil().getRenewalDownRequest(URL, dest, new HttpDownListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                events.add(null);
            }

            @Override
            public void onResponse(Call call, Response response, long total, long downloaded) {
                events.add(new long[] {total, downloaded});
            }
        });
        // The wait ends at the first failure (null) or at a report whose downloaded equals total;
        // progress reports in between do not end it.
        waitFor(() -> !events.isEmpty() && (events.get(events.size() - 1) == null || events.get(events.size() - 1)[0] == events.get(events.size() - 1)[1]));
        return events;
    }

    private static List<String> text(List<long[]> events) {
        return events.stream().map(p -> p[0] + "/" + p[1]).collect(java.util.stream.Collectors.toList());
    }
}
