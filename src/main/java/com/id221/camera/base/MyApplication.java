/*
 * Process-wide application object that keeps a static instance and, on first creation, sets up the
 * album loader and player logging. On request, it asks the system for a Wi-Fi transport network
 * and binds the whole process to it while that network is up, keeping it available through
 * getWifiNetwork.
 */
package com.id221.camera.base;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.webkit.WebView;

import com.id221.camera.utils.LogUtils;
import com.id221.camera.utils.MediaLoader;
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MyApplication extends Application {
    /**
     * Set once in onCreate; it is null before then.
     */
    private static MyApplication instance = null;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Null until onAvailable fires, and null again after onLost.
     */
    private Network wifiNetwork;
    public Network getWifiNetwork() {
        return wifiNetwork;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (instance == null) {
            instance = this;
            // Runs only when the instance is first set, so the album is configured once.
            initAlbumSelectLoader();
        }

        //提前加载webview相关库
        new WebView(this).destroy();

        //设置视频播放控件日志级别
        IjkPlayerManager.setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);
    }

    public void requestWifiNetwork() {
        // The manager is taken from the instance, so onCreate must have run first.
        final ConnectivityManager connectivityManager = (ConnectivityManager) getInstance().getSystemService(CONNECTIVITY_SERVICE);
        NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // 当网络可用时调用
                wifiNetwork = network;
                // Binding the process routes the app's new sockets through this Wi-Fi network
                // rather than the default one.
                connectivityManager.bindProcessToNetwork(network);
                LogUtils.i("NetworkCallback", "onAvailable");
            }

            @Override
            public void onUnavailable() {
                // 当网络不可用时调用
                LogUtils.e("NetworkCallback", "onUnavailable: WiFi网络不可用");
            }

            @Override
            public void onLost(Network network) {
                // 当网络丢失时调用
                wifiNetwork = null;
                // Passing null clears the binding, returning traffic to the system default
                // network.
                connectivityManager.bindProcessToNetwork(null);
                LogUtils.i("NetworkCallback", "onLost");
            }
        };
        connectivityManager.requestNetwork(networkRequest, networkCallback);
    }

    /**
     * 设置相册图片加载
     */
    private void initAlbumSelectLoader() {
        AlbumConfig albumConfig = AlbumConfig.newBuilder(this)
                .setAlbumLoader(new MediaLoader())
                .setLocale(Locale.getDefault())
                .build();
        Album.initialize(albumConfig);
    }
}
