/*
 * Holds the request URLs for one camera's HTTP interface as string constants, each made by joining
 * a path and query onto urlHOST. Callers either send a constant as it is or append a value to the
 * ones that end in an open "?" or "=". Nothing here opens a connection or keeps state.
 */
package com.id221.camera.net;

public class M1RequestInfo {
	/**
	 * Every constant below is a compile-time constant built from this prefix, so javac copies the
	 * full string into each class that reads it. After changing the host, those calling classes
	 * must be recompiled as well.
	 */
	public static final String urlHOST = "http://192.168.169.1/";
	
	/**
	 * Ends with a bare "?" so the caller's own query pairs can follow directly.
	 */
	public static final String urlGetProductInfo = urlHOST + "app/getproductinfo?";
	public static final String urlGetParamValueAll = urlHOST + "app/getparamvalue?param=all";
	public static final String urlGetSSID = urlHOST + "app/getdeviceattr";
	/**
	 * The three file-list URLs differ only in the folder value. Each always asks for entries 0
	 * through 99999 in a single request, and there is no paging value for the caller to fill in.
	 */
	public static final String urlFileList = urlHOST + "app/getfilelist?folder=loop&start=0&end=99999";
	public static final String urlFileEmrList = urlHOST + "app/getfilelist?folder=emr&start=0&end=99999";
	public static final String urlFilePhotoList = urlHOST + "app/getfilelist?folder=event&start=0&end=99999";
	/**
	 * The file name is appended straight after "file=" and nothing here encodes it. A name
	 * containing "&", "?" or spaces must be encoded by the caller before joining.
	 */
	public static final String urlDeleteOneFile = urlHOST + "app/deletefile?file=";
	public static final String urlFormat = urlHOST + "app/sdformat";
	public static final String urlSystemReset = urlHOST + "app/reset";
	public static final String urlReconnectWiFi = urlHOST + "api/setdeviceinfo/?custom=1&cmd=3032";
	public static final String urlQueryMenuItem = urlHOST + "api/getdeviceinfo/?custom=1&cmd=3031";
	public static final String urlModePlaybackEnter = urlHOST + "app/playback?param=enter";
	public static final String urlModePlaybackExit = urlHOST + "app/playback?param=exit";
	public static final String urlModeRecorderEnter = urlHOST + "app/enterrecorder";
	public static final String urlModeRecorderExit = urlHOST + "app/exitrecorder";
	public static final String urlModeSettingEnter = urlHOST + "app/setting?param=enter";
	public static final String urlModeSettingExit = urlHOST + "app/setting?param=exit";
	/**
	 * urlSetDate takes its value after "str=" on an api path, while urlSetTime takes it after
	 * "date=" on an app path. The two setters therefore need their values appended in different
	 * shapes.
	 */
	public static final String urlSetDate = urlHOST + "api/setdeviceinfo/?custom=1&cmd=3005&str=";
	public static final String urlSetTime = urlHOST + "app/setsystime?date=";
	public static final String urlHeartbeatPackage = urlHOST + "app/getparamvalue?param=rec";
	public static final String urlHeartbeatStart = urlHOST + "api/setdeviceinfo/?custom=1&cmd=4016&par=1";
	public static final String urlTriggerRAWencode = urlHOST + "app/snapshot";
	public static final String urlGetCapability = urlHOST + "app/capability";
	public static final String urlModeChangeOther = urlHOST + "api/setdeviceinfo/?custom=1&cmd=3033&par=1";
	/**
	 * The start and stop URLs differ only in the trailing value, 1 versus 0. The camera switches
	 * below follow the same pattern.
	 */
	public static final String urlMovieRecordStart = urlHOST + "app/setparamvalue?param=rec&value=1";
	public static final String urlMovieRecordStop = urlHOST + "app/setparamvalue?param=rec&value=0";
	public static final String urlSwitchFrontCam = urlHOST + "app/setparamvalue?param=switchcam&value=0";
	public static final String urlSwitchBackCam = urlHOST + "app/setparamvalue?param=switchcam&value=1";
	public static final String urPhtotCapture = urlHOST + "api/setdeviceinfo/?custom=1&cmd=1100&par=0";
	public static final String urlGetSDcardStatus = urlHOST + "api/getdeviceinfo/?custom=1&cmd=2004";
	public static final String urlGetDeviceStatus = urlHOST + "api/getdeviceinfo/?custom=1&cmd=2002";
	public static final String urlSetLanguageZh = urlHOST + "api/setdeviceinfo/?custom=1&cmd=1008&par=0";
	public static final String urlSetLanguageEn = urlHOST + "api/setdeviceinfo/?custom=1&cmd=1008&par=1";
	/**
	 * Like urlSettingParamValue below, this ends in "?" and sends nothing useful until the caller
	 * appends its key=value pairs.
	 */
	public static final String urlSettingBase = urlHOST + "app/setwifi?";

	public static final String urlSettingParamValue = urlHOST + "app/setparamvalue?";
	public static final String urlGetParamItems = urlHOST + "app/getparamitems?param=all";
	public static final String urlGetMediaInfo = urlHOST + "app/getmediainfo";
	public static final String urlGetSDInfo = urlHOST + "app/getsdinfo";
}
