/*
 * Stand-in for GSYVideoPlayer's IjkPlayerManager: only the native log level setter, which has
 * nothing to set because the stand-in has no native player and logs nothing.
 */
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
    public static void setLogLevel(int logLevel) {
    }
}
