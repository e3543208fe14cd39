/*
 * Sends GET requests, or POST requests with an empty body, through OkHttp and reports each outcome
 * to the caller's Handler. A new client is built for every call. When the application has a Wi-Fi
 * Network, the client is bound to it through that network's socket factory, so the traffic goes
 * over Wi-Fi. On a transport failure the handler receives what=404; on any HTTP response, whatever
 * its status, it receives the caller's request code with the body text as obj. The callbacks run
 * on OkHttp's thread, and sendMessage hands each result to the handler's own looper.
 */
package com.id221.camera.net;

import android.net.Network;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.id221.camera.base.MyApplication;
import com.id221.camera.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiCaller {
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static ApiCaller apiCaller = null;
    private final String TAG = "ApiCallerOnResponse";
    private ApiCaller(){}
    public static ApiCaller getInstance(){
        if(apiCaller==null){
            apiCaller = new ApiCaller();
        }
        return apiCaller;
    }

    public void doHttpRequest(@NonNull final String url, final Handler mHandle, final int mRequestCode){
        Network network = MyApplication.getInstance().getWifiNetwork();
        OkHttpClient client;
        if (network != null) {
            client = new OkHttpClient.Builder()
                    .socketFactory(MyApplication.getInstance().getWifiNetwork().getSocketFactory())
                    .build();
        } else {
            client = new OkHttpClient();
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once, and the result arrives later through the handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = RequestInfo.codeFailure;
                mHandle.sendMessage(msg);
                LogUtils.i(TAG , "onResponse Failure mRequestCode:" + mRequestCode);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string before the message is posted.
                String body = response.body().string();
                final Message msg = new Message();
                msg.what = mRequestCode;
                msg.obj = body;
                mHandle.sendMessage(msg);
                LogUtils.i(TAG, "request_url:" + url + " \n response_obj:" + body);
            }
        });
    }

    /**
     * Same flow as doHttpRequest, but sent as a POST with an empty body.
     */
    public void doPostRequest(@NonNull final String url, final Handler mHandle, final int mRequestCode){
        OkHttpClient client;
        Network network = MyApplication.getInstance().getWifiNetwork();
        if (network != null) {
            client = new OkHttpClient.Builder()
                    .socketFactory(MyApplication.getInstance().getWifiNetwork().getSocketFactory())
                    .build();
        } else {
            client = new OkHttpClient();
        }
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create("", null))
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = RequestInfo.codeFailure;
                mHandle.sendMessage(msg);
                LogUtils.i(TAG, "onResponse Failure mRequestCode:" + mRequestCode);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                final Message msg = new Message();
                msg.what = mRequestCode;
                msg.obj = body;
                mHandle.sendMessage(msg);
                LogUtils.i(TAG, "request_url:" + url + " \n response_obj:" + body);
            }
        });
    }
}
