/*
 * Holds one remote file's metadata and builds its download and thumbnail URLs from the path. The
 * backslash constructor joins the last folder and file name onto one device base URL. The slash
 * constructor appends the whole path to another base URL. getSizeKeep2 formats the size string as
 * megabytes, picking the divisor from which URL form was built.
 */
package com.id221.camera.entity;

import com.id221.camera.utils.LogUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

public class FileInfo implements Serializable {
    public static final String kVideoNormalType = "kVideoNormalType";
    public static final String kVideoWarningType = "kVideoWarningType";
    public static final String kTakePhotoType = "kTakePhotoType";

    private String name;        // 文件名(1/164682_F.MP4 -> 164682_F.MP4)
    private String fpath;       // 文件路径
    private String size;        // 文件大小
    private String timecode;    // 文件时码
    private String time;        // 文件时间(1/164682_F.MP4 -> 164682_F)
    private String attr;        // 文件属性
    private String furl;        // 文件URL
    private String turl;        // 文件缩略图URL

    public FileInfo(String name, String fpath, String size, String timecode, String time, String attr) {
        this.name = name;
        this.fpath = fpath;
        this.size = size;
        this.timecode = timecode;
        this.time = time;
        this.attr = attr;

        // Needs at least two backslash-separated segments or the index lookup throws; for example,
        // "A:\DIR\X.MP4" yields "DIR/X.MP4" after the base URL.
        String[] splits = fpath.split("\\\\");
        String tempName = splits[splits.length - 1];
        furl = "http://192.168.1.254/Novatek/" + splits[splits.length - 2] + "/" + tempName;
        turl = furl + "?custom=1&cmd=4002";

    }

    public FileInfo(String attr, String fullPath, int duration, long fileSize, long createTime, long createTimeStr, int type) {
        this.fpath = fullPath;
        // For example, "/x/y/abc.mp4" gives the name "abc.mp4", and time becomes "abc", the text
        // before the first dot.
        String[] splits = fullPath.split("/");
        this.name = splits[splits.length - 1];
        this.size = fileSize + "";
        this.timecode = "";
        this.time = this.name.split("\\.")[0];
        this.attr = attr;

        this.furl = "http://192.168.169.1:80" + this.fpath;
        // The thumbnail URL passes the full path as a query parameter.
        this.turl = "http://192.168.169.1:80/app/getthumbnail?file=" + fullPath;
    }

    public String getName() {
        return name;
    }

    public String getFpath() {
        return fpath;
    }

    public String getSize() {
        return size;
    }

    public String getSizeKeep2() {
        try {
            double numberSize = Double.valueOf(this.size);
            DecimalFormat df = new DecimalFormat("#0.00");
            // Only backslash-constructed URLs contain this segment; their size is treated as
            // bytes, so "2097152" gives "2.00MB". Other sizes are divided once, so "2048" also
            // gives "2.00MB".
            if (furl.contains("Novatek")) {
                return df.format(numberSize / 1024 / 1024) + "MB";
            } else {
                return df.format(numberSize / 1024) + "MB";
            }
        } catch (Exception e) {
            LogUtils.e("getSizeKeep2", e.toString());
            // A size that Double.valueOf cannot parse is returned unformatted.
            return this.size;
        }
    }

    public String getTimecode() {
        return timecode;
    }

    public String getTime() {
        return time;
    }

    public String getAttr() {
        return attr;
    }

    public String getFurl() {
        LogUtils.e("FileInfoGetFurl", furl);
        return furl;
    }

    public String getTurl() {
        return turl;
    }

    /**
     * The derived URLs are left out of this text.
     */
    @Override
    public String toString() {
        return "FileInfo{" +
                "name='" + name + '\'' +
                ", fpath='" + fpath + '\'' +
                ", size='" + size + '\'' +
                ", timecode='" + timecode + '\'' +
                ", time='" + time + '\'' +
                ", attr='" + attr + '\'' +
                '}';
    }
}
