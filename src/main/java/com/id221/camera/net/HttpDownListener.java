/*
 * Callback pair for a download: failure, or a response with total size and progress.
 */
package com.id221.camera.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface HttpDownListener {
    public void onFailure(Call call, IOException e);
    public void onResponse(Call call, Response response, long totalSize, long downloaded);
}
