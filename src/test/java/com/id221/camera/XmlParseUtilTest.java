/*
 * XmlParseUtil on the Ly chip's replies as the stand-in camera sends them (fetched through the
 * proxy): Wi-Fi, command status, menu, video modes and file list.
 */
package com.id221.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.id221.camera.entity.FileInfo;
import com.id221.camera.utils.XmlParseUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XmlParseUtilTest extends AppTest {

    private static String reply(String query) throws Exception {
        Request request = new Request.Builder().url("http://192.168.1.254/?custom=1&cmd=" + query).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void wifiAndStatusRepliesGiveTheirValuesAndNullForAnAbsentCmd() throws Exception {
        startCamera(true, false).ssid = "CAR CAM";
        camera.ly.remove("3044");
        Map<String, String> wifi = XmlParseUtil.parseXMLWithPull(reply("3029"), Arrays.asList("SSID", "PASSPHRASE"));
        assertEquals("CAR CAM", wifi.get("SSID"));
        assertEquals("12345678", wifi.get("PASSPHRASE"));

        Map<String, String> status = XmlParseUtil.parseXMLToStringWithPull(reply("3014"), Arrays.asList("2002", "2008", "3044"));
        assertEquals("11", status.get("2002"));
        assertEquals("1", status.get("2008"));
        assertNull(status.get("3044"));
        assertEquals("4", XmlParseUtil.parseXMLWithPull(reply("8013"), Arrays.asList("Value")).get("Value"));
    }

    @Test
    public void menuAndVideoModeRepliesKeepTheCameraOrderAndEmptyListsForAbsentItems() throws Exception {
        startCamera(true, false).lyMenu.put("2003", Arrays.asList("OFF", "2 MIN", "4 MIN"));
        camera.lyMenu.remove("8011");
        camera.lyVideoModes.retainAll(Arrays.asList("1", "10", "15"));
        Map<String, Object> menu = XmlParseUtil.parseXMLToMenuItemWithPull(reply("3031&str=all"));
        assertEquals("{0=OFF, 1=2 MIN, 2=4 MIN}", menu.get("Cmd2003").toString());
        assertEquals(Arrays.asList("OFF", "LOW", "MED", "HIGH"), menu.get("Cmd2011"));
        assertEquals(Arrays.asList("MIC", "HEADSET"), menu.get("Cmd8010"));
        assertEquals(Arrays.asList(), menu.get("Cmd8011"));

        assertEquals(Arrays.asList("1", "10", "15"), XmlParseUtil.parseXMLToVideoItemWithPull(reply("3030")));
    }

    @Test
    public void fileListGivesOneFileInfoPerFileAndJunkGivesNothing() throws Exception {
        startCamera(true, false);
        List<FileInfo> files = XmlParseUtil.parseXMLWithPull(reply("3015"));
        assertEquals(3, files.size());
        FileInfo movie = files.get(0);
        assertEquals("20260101_120005.MP4", movie.getName());
        assertEquals("A:\\Novatek\\Movie\\20260101_120005.MP4", movie.getFpath());
        assertEquals(String.valueOf(300 * 1024 + 19), movie.getSize());
        assertEquals("20260101_120005", movie.getTime());
        assertEquals("32", movie.getAttr());
        assertEquals("http://192.168.1.254/Novatek/Movie/20260101_120005.MP4", movie.getFurl());
        assertEquals("http://192.168.1.254/Novatek/Photo/20260102_080000.JPG?custom=1&cmd=4002", files.get(2).getTurl());

        assertTrue(XmlParseUtil.parseXMLWithPull("<html>busy").isEmpty());
        assertTrue(XmlParseUtil.parseXMLWithPull("<html>busy", Arrays.asList("Value")).isEmpty());
    }
}
