/*
 * Reads the Ly camera's XML replies with Android's pull parser. The camera answers in these forms:
 * a file list <LIST><ALLFile><File><NAME/><FPATH/><SIZE/><TIMECODE/><TIME/><ATTR/></File>...
 * </ALLFile></LIST>; a command reply <Function><Cmd>N</Cmd><Status>S</Status> with <Value> or
 * <String>, where the status list of 3014 repeats Cmd/Status pairs; the menu of 3031 as
 * <LIST><Item><Cmd>N</Cmd><MenuList><Option><Index/><Id/></Option>...</MenuList></Item>...</LIST>;
 * the video modes of 3030 as <LIST><Item><Index/></Item>...</LIST>; the Wi-Fi settings of 3029 as
 * <LIST><SSID/><PASSPHRASE/></LIST>. A reply that does not parse gives what was read before the
 * error, so every result is non-null.
 */
package com.id221.camera.utils;

import android.util.Xml;

import com.id221.camera.entity.FileInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XmlParseUtil {
    private static final String TAG = "XmlParseUtil";

    private static XmlPullParser newParser(String xml) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /**
     * One FileInfo per File element (3015). Its time is the name before the first dot, the text
     * the file lists show; the TIME element is not read.
     */
    public static List<FileInfo> parseXMLWithPull(String xml) {
        List<FileInfo> list = new ArrayList<>();
        try {
            XmlPullParser parser = newParser(xml);
            Map<String, String> file = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("File")) {
                        file = new HashMap<>();
                    } else if (file != null) {
                        file.put(parser.getName(), parser.nextText());
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("File")) {
                    String name = file.get("NAME");
                    list.add(new FileInfo(name, file.get("FPATH"), file.get("SIZE"), file.get("TIMECODE"),
                            name.split("\\.")[0], file.get("ATTR")));
                    file = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtils.e(TAG, "parseXMLWithPull: " + e);
        }
        return list;
    }

    /**
     * Text of each element whose name is in names; an absent element has no entry.
     */
    public static Map<String, String> parseXMLWithPull(String xml, List<String> names) {
        Map<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = newParser(xml);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && names.contains(parser.getName())) {
                    map.put(parser.getName(), parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtils.e(TAG, "parseXMLWithPull: " + e);
        }
        return map;
    }

    /**
     * Command code → the Status that follows its Cmd, for the codes in cmds.
     */
    public static Map<String, String> parseXMLToStringWithPull(String xml, List<String> cmds) {
        Map<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = newParser(xml);
            String cmd = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("Cmd")) {
                    cmd = parser.nextText();
                } else if (parser.getName().equals("Status") && cmds.contains(cmd)) {
                    map.put(cmd, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtils.e(TAG, "parseXMLToStringWithPull: " + e);
        }
        return map;
    }

    /**
     * "Cmd2003" → Index → Id in document order, and "Cmd2011", "Cmd8010", "Cmd8011" → their Ids;
     * a command missing from the menu gives an empty map or list.
     */
    public static Map<String, Object> parseXMLToMenuItemWithPull(String xml) {
        Map<String, Map<String, String>> menus = new HashMap<>();
        try {
            XmlPullParser parser = newParser(xml);
            Map<String, String> options = null;
            String index = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("Cmd")) {
                    options = new LinkedHashMap<>();
                    menus.put(parser.nextText(), options);
                } else if (parser.getName().equals("Index")) {
                    index = parser.nextText();
                } else if (parser.getName().equals("Id") && options != null) {
                    options.put(index, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtils.e(TAG, "parseXMLToMenuItemWithPull: " + e);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("Cmd2003", menus.containsKey("2003") ? menus.get("2003") : new LinkedHashMap<String, String>());
        for (String cmd : Arrays.asList("2011", "8010", "8011")) {
            result.put("Cmd" + cmd, menus.containsKey(cmd) ? new ArrayList<>(menus.get(cmd).values()) : new ArrayList<String>());
        }
        return result;
    }

    /**
     * The 2002 values the camera supports, in document order.
     */
    public static List<String> parseXMLToVideoItemWithPull(String xml) {
        List<String> list = new ArrayList<>();
        try {
            XmlPullParser parser = newParser(xml);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("Index")) {
                    list.add(parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtils.e(TAG, "parseXMLToVideoItemWithPull: " + e);
        }
        return list;
    }
}
