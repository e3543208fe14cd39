/*
 * Downloads one URL into a file through OkHttp, resuming after the bytes the file already holds.
 * The client is bound to the application's Wi-Fi Network the way ApiCaller binds it. The request
 * asks for "Range: bytes=N-" with N the file's current length: a 206 reply is appended, a 200 reply
 * (range ignored) starts the file over, and a 416 reply whose total equals N means the file is
 * already complete. The listener gets onResponse(total, downloaded) after each buffer read while
 * bytes remain (none while the total is unknown), then exactly once with downloaded == total after
 * the file is closed; total is the
 * whole file's length, from Content-Range's total or from Content-Length plus N. A transport error,
 * an HTTP error status or a body that ends short goes to onFailure. Callbacks run on OkHttp's
 * thread; after stop() cancels the call, nothing more is reported.
 */
package com.id221.camera.net;

import android.net.Network;

import com.id221.camera.base.MyApplication;
import com.id221.camera.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDownUtil {
    private static final String TAG = "OkHttpDownUtil";
    private Call mCall;

    public void getRenewalDownRequest(String url, File dest, HttpDownListener listener) {
        Network network = MyApplication.getInstance().getWifiNetwork();
        OkHttpClient client;
        if (network != null) {
            client = new OkHttpClient.Builder()
                    .socketFactory(network.getSocketFactory())
                    .build();
        } else {
            client = new OkHttpClient();
        }
        long startsPoint = dest.exists() ? dest.length() : 0;
        Request request = new Request.Builder()
                .url(url)
                .header("Range", "bytes=" + startsPoint + "-")
                .build();
        mCall = client.newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    listener.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                long total;
                long downloaded;
                try (Response r = response) {
                    int code = r.code();
                    long contentRangeTotal = contentRangeTotal(r.header("Content-Range"));
                    if (code == 416) {
                        // Nothing left after startsPoint: complete when the server's total agrees,
                        // otherwise the local file is wrong and the retry starts it over.
                        if (contentRangeTotal != -1 && contentRangeTotal != startsPoint) {
                            dest.delete();
                            throw new IOException("HTTP 416, local " + startsPoint + " of " + contentRangeTotal);
                        }
                        total = startsPoint;
                        downloaded = startsPoint;
                    } else if (code == 200 || code == 206) {
                        boolean append = code == 206;
                        long length = r.body().contentLength();
                        downloaded = append ? startsPoint : 0;
                        if (append && contentRangeTotal != -1) {
                            total = contentRangeTotal;
                        } else {
                            total = length == -1 ? -1 : length + downloaded;
                        }
                        LogUtils.i(TAG, "code = " + code + "; from = " + downloaded + "; total = " + total + "; url = " + url);
                        InputStream in = r.body().byteStream();
                        try (OutputStream out = new FileOutputStream(dest, append)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                downloaded += len;
                                if (downloaded < total) {
                                    listener.onResponse(call, r, total, downloaded);
                                }
                            }
                        }
                        if (total == -1) {
                            total = downloaded;
                        }
                        if (downloaded != total) {
                            throw new IOException("body ended at " + downloaded + " of " + total);
                        }
                    } else {
                        throw new IOException("HTTP " + code);
                    }
                } catch (IOException e) {
                    if (!call.isCanceled()) {
                        listener.onFailure(call, e);
                    }
                    return;
                }
                if (!call.isCanceled()) {
                    listener.onResponse(call, response, total, downloaded);
                }
            }
        });
    }

    public void stop() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * The number after the slash of a Content-Range such as "bytes 100-999/1000"; -1 when the
     * header is absent or its total is unknown ("*").
     */
    private static long contentRangeTotal(String contentRange) {
        if (contentRange == null || contentRange.indexOf('/') == -1) {
            return -1;
        }
        try {
            return Long.parseLong(contentRange.substring(contentRange.indexOf('/') + 1).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
