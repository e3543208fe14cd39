/*
 * Collects the command URLs and result codes for a second camera interface. Each command is the
 * same host root followed by a "custom=1&cmd=N" query and an optional par or str value. Several
 * names repeat those in M1RequestInfo but with a different host and format, so the class that is
 * imported decides which device a request reaches. Constants ending in "par=" or "str=" need a
 * value appended by the caller, and a few entries point to remote web APIs rather than the camera.
 */
package com.id221.camera.net;

public class RequestInfo {
	/**
	 * These are plain int codes with three distinct values, so code that switches on a result can
	 * tell the SSID case apart from success and failure.
	 */
	public final static int codeGetSSID = 20001;
	public final static int codeSuccess = 200;
	public final static int codeFailure = 404;
	/**
	 * Unlike M1RequestInfo, these commands put no path after the host and choose the action only
	 * by the cmd number. As there, the concatenations are compile-time constants that are inlined
	 * into callers.
	 */
	public static final String urlHOST = "http://192.168.1.254/";
	
	public static final String urlMovieRecordStart = urlHOST + "?custom=1&cmd=2001&par=1";
	public static final String urlMovieRecordStop = urlHOST + "?custom=1&cmd=2001&par=0";
	public static final String urPhtotCapture = urlHOST + "?custom=1&cmd=1001";
	/**
	 * The four size variants send the same cmd with par 0 to 3, in the order 12M, 10M, 8M, 5M.
	 * Because each value is fixed in its URL, adding a size means adding another constant.
	 */
	public static final String urPhtotCaptureSize12M = urlHOST + "?custom=1&cmd=1002&par=0";
	public static final String urPhtotCaptureSize10M = urlHOST + "?custom=1&cmd=1002&par=1";
	public static final String urPhtotCaptureSize8M = urlHOST + "?custom=1&cmd=1002&par=2";
	public static final String urPhtotCaptureSize5M = urlHOST + "?custom=1&cmd=1002&par=3";
	/**
	 * All three mode changes share one cmd, and par picks the mode: 0 for photo, 1 for movie, 2
	 * for playback. Note that movie is 1, not 0.
	 */
	public static final String urlModeChangeMovie = urlHOST + "?custom=1&cmd=3001&par=1";
	public static final String urlModeChangePhoto = urlHOST + "?custom=1&cmd=3001&par=0";
	public static final String urlModeChangePlayback = urlHOST + "?custom=1&cmd=3001&par=2";
	public static final String urlHeartbeatPackage = urlHOST + "?custom=1&cmd=8888";
	public static final String urlFileList = urlHOST + "?custom=1&cmd=3015";
	public static final String urlQueryCurrentStatus = urlHOST + "?custom=1&cmd=3014";
	/**
	 * This and urlCyclicRecordCustom end in "par=", so the caller must append the numeric value.
	 * Sent as is, the parameter is left without a value.
	 */
	public static final String urlMovieRecordSizeCustom = urlHOST + "?custom=1&cmd=2002&par=";
	public static final String urlCyclicRecordCustom = urlHOST + "?custom=1&cmd=2003&par=";
	/**
	 * Five G-sensor settings use one cmd with par 0 to 4, and urlGSensorIdMax sends par=4.
	 */
	public static final String urlGSensorOff = urlHOST + "?custom=1&cmd=2011&par=0";
	public static final String urlGSensorLow = urlHOST + "?custom=1&cmd=2011&par=1";
	public static final String urlGSensorMed = urlHOST + "?custom=1&cmd=2011&par=2";
	public static final String urlGSensorHigh = urlHOST + "?custom=1&cmd=2011&par=3";
	public static final String urlGSensorIdMax = urlHOST + "?custom=1&cmd=2011&par=4";
	public static final String urlWDROn = urlHOST + "?custom=1&cmd=2004&par=1";
	public static final String urlWDROff = urlHOST + "?custom=1&cmd=2004&par=0";
	public static final String urlMovieLiveStart = urlHOST + "?custom=1&cmd=2015&par=1";
	public static final String urlMovieLiveStop = urlHOST + "?custom=1&cmd=2015&par=0";
	public static final String urlGetFreeSpace = urlHOST + "?custom=1&cmd=3017";
	/**
	 * The file name or path is appended raw after "str=", with no encoding done here.
	 */
	public static final String urlDeleteOneFile = urlHOST + "?custom=1&cmd=4003&str=";
	public static final String urlDeleteAll = urlHOST + "?custom=1&cmd=4004";
	public static final String urlFormat = urlHOST + "?custom=1&cmd=3010&par=1";
	public static final String urlSystemReset = urlHOST + "?custom=1&cmd=3011";
	/**
	 * The SSID and passphrase strings are joined unencoded after "str=". Characters that are
	 * special in a query must be encoded by the caller.
	 */
	public static final String urlSetSSID = urlHOST + "?custom=1&cmd=3003&str=";
	public static final String urlSetPassphrase = urlHOST + "?custom=1&cmd=3004&str=";
	public static final String urlReconnectWiFi = urlHOST + "?custom=1&cmd=3018";
	public static final String urlSetDate = urlHOST + "?custom=1&cmd=3005&str=";
	public static final String urlSetTime = urlHOST + "?custom=1&cmd=3006&str=";
	public static final String urlGetHeadphoneState = urlHOST + "?custom=1&cmd=8012";
	public static final String urlGetSSID = urlHOST + "?custom=1&cmd=3029";
	public static final String urlGetVersion = urlHOST + "?custom=1&cmd=3012";
	public static final String urlGetBatteryState = urlHOST + "?custom=1&cmd=8013";
	public static final String urlTriggerRAWencode = urlHOST + "?custom=1&cmd=2017";
	public static final String urlGetRAWencodeJPEG = urlHOST + "?custom=1&cmd=2018";
	public static final String urlMicrophoneModeHeadphone = urlHOST + "?custom=1&cmd=8010&par=1";
	public static final String urlMicrophoneModeNoumenon = urlHOST + "?custom=1&cmd=8010&par=0";
	public static final String urlRecordAudioOn = urlHOST + "?custom=1&cmd=8011&par=1";
	public static final String urlRecordAudioOff = urlHOST + "?custom=1&cmd=8011&par=0";
	public static final String urlLensRotationOn = urlHOST + "?custom=1&cmd=3044&par=1";
	public static final String urlLensRotationOff = urlHOST + "?custom=1&cmd=3044&par=0";
	public static final String urlTimeImprintOn = urlHOST + "?custom=1&cmd=2008&par=1";
	public static final String urlTimeImprintOff = urlHOST + "?custom=1&cmd=2008&par=0";
	/**
	 * These three are full URLs on remote hosts, not built from urlHOST, so changing the camera
	 * host does not affect them.
	 */
	public static final String urlGetCustomerServiceInfo = "http://api.store.vendor.example/api/getCustomerServiceInfo";
	public static final String urlAddIdCamFeedback = "https://api.vendor.example/album.php/api/addIdCamFeedback";
	public static final String urlGetIdCamSoftwareVersionInfo = "https://api.vendor.example/album.php/api/getIdCamSoftwareVersionInfo";
	/**
	 * These spell out the host instead of using urlHOST. The text currently matches urlHOST, but
	 * editing urlHOST leaves these three unchanged. urlQueryMenuItem already carries "str=all", so
	 * it is sent as is.
	 */
	public static final String urlSaveMenuSettings = "http://192.168.1.254/?custom=1&cmd=3021";
	public static final String urlQueryMenuItem = "http://192.168.1.254/?custom=1&cmd=3031&str=all";
	public static final String urlGetMoveSizeCapacity = "http://192.168.1.254/?custom=1&cmd=3030";
}
