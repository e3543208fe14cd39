/*
 * Downloads one URL into a file through OkHttp, resuming after the bytes the file already holds.
 * The client is bound to the application's Wi-Fi Network the way ApiCaller binds it. The request
 * asks for "Range: bytes=N-" with N the file's current length: a 206 reply is appended, a 200 reply
 * (range ignored) starts the file over, and a 416 reply means nothing is left, the file being
 * complete. The listener gets onResponse(total, downloaded) after each buffer read while bytes
 * remain, then exactly once with downloaded == total after the file is closed; total is the whole
 * file's length. A transport error, an HTTP error status or a body that ends short goes to
 * onFailure. Callbacks run on OkHttp's thread; after stop() cancels the call, nothing more is
 * reported.
 */
package com.id221.camera.net;

import android.net.Network;

import com.id221.camera.base.MyApplication;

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
                long downloaded = startsPoint;
                long total = startsPoint;
                try (Response r = response) {
                    if (r.code() == 200 || r.code() == 206) {
                        downloaded = r.code() == 206 ? startsPoint : 0;
                        total = downloaded + r.body().contentLength();
                        InputStream in = r.body().byteStream();
                        try (OutputStream out = new FileOutputStream(dest, r.code() == 206)) {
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
                        if (downloaded != total) {
                            throw new IOException("body ended at " + downloaded + " of " + total);
                        }
                    } else if (r.code() != 416) {
                        throw new IOException("HTTP " + r.code());
                    }
                } catch (IOException e) {
                    onFailure(call, e);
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
}
