/*
 * Stand-in for GSYVideoPlayer's VideoOptionModel: one player option (category, name, and an int or
 * String value). The stand-in player decodes nothing, so none is kept.
 */
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {

    public VideoOptionModel(int category, String name, int value) {
    }

    public VideoOptionModel(int category, String name, String value) {
    }
}
