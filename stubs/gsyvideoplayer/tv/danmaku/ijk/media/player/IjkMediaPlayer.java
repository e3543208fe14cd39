/*
 * Stand-in for ijkplayer's IjkMediaPlayer: the option categories and the log level the app names,
 * and the option setters its unused initOptions calls. The stand-in decodes nothing, so there is
 * nothing for these options to tune.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    public static final int IJK_LOG_SILENT = 8;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setKeepInBackground(boolean keepInBackground) {
    }
}
