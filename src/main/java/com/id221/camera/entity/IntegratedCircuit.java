/*
 * Abstract command set for one camera chip: each subclass supplies its live stream URLs and
 * heartbeat interval, and implements device operations such as switching modes, taking pictures,
 * syncing time and listing files. Every operation reports back through the given Handler rather
 * than by returning a value. The two shared helpers fix how results are delivered: a failure is a
 * message with what 404 and no payload, and a success is a message with what 200 that carries an
 * optional result object. Callers therefore dispatch on msg.what and read msg.obj only on success.
 */
package com.id221.camera.entity;

import android.os.Handler;
import com.id221.camera.net.RequestInfo;

/**
 * 集成电路基类
 */
public abstract class IntegratedCircuit {

    /**
     * 获取当前集成电路名称
     *
     * @return 集成电路名称
     */
    public abstract String getCurrentICName();

    /**
     * 获取前置摄像头实时画面地址
     *
     * @return 画面地址
     */
    public abstract String getFrontCamLiveURL();

    /**
     * 获取后置摄像头实时画面地址
     *
     * @return 画面地址
     */
    public abstract String getBackCamLiveURL();

    /**
     * 获取心跳包发送的时间间隔
     *
     * @return 间隔
     */
    public abstract long getHeartbeatPeriod();

    /**
     * 给硬件发送心跳包，保持连接
     *
     * @param handler 回调
     */
    public abstract void sendHeartbeatPackage(Handler handler);

    /**
     * 获取Wi-Fi的SSID
     *
     * @param handler 回调
     */
    public abstract void getSSID(Handler handler);

    /**
     * 使硬件进入实况准备模式
     *
     * @param handler 回调
     */
    public abstract void ready2CamLive(Handler handler);

    /**
     * 从实时预览切换到远程文件管理
     *
     * @param handler 回调
     */
    public abstract void ready2RemoteFile(Handler handler);

    /**
     * 退出远程文件管理
     *
     * @param handler 回调
     */
    public abstract void quit2RemoteFile(Handler handler);

    /**
     * 终端拍照
     *
     * @param handler 回调
     */
    public abstract void takePicture(Handler handler);

    /**
     * 停止录像以进入设置
     *
     * @param handler 回调
     */
    public abstract void stopMovieRecordToSettings(Handler handler);

    /**
     * 同步设备当前时间
     *
     * @param handler 回调
     */
    public abstract void syncLocalTime(Handler handler);

    /**
     * 请求远程文件列表
     *
     * @param type    类型
     * @param handler 回调
     */
    public abstract void getFileList(String type, Handler handler);

    /**
     * 获取当前电池状态
     *
     * @param handler 回调
     */
    public abstract void getBatteryState(Handler handler);

    // -------------------------- 回调相关 --------------------------

    /**
     * 发送失败的消息回调
     *
     * @param handler 回调
     */
    public void sendFailureMessage(Handler handler) {
        handler.sendMessage(handler.obtainMessage(RequestInfo.codeFailure));
    }

    /**
     * 发送成功的消息回调
     *
     * @param handler 回调
     * @param object  回调的数据(对象、字符串等)
     */
    public void sendSuccessMessage(Handler handler, Object object) {
        // A null result still produces a success message, so receivers must allow msg.obj to be
        // null.
        if (object == null) {
            handler.sendMessage(handler.obtainMessage(RequestInfo.codeSuccess));
        } else {
            handler.sendMessage(handler.obtainMessage(RequestInfo.codeSuccess, object));
        }
    }
}
