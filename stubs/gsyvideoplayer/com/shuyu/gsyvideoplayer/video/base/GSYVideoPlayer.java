/*
 * Stand-in for GSYVideoPlayer's player view with controls: the base player plus three buttons made
 * in code (back at top left, fullscreen at bottom right, and a lock at the left that only a
 * full-window copy shows, when the lock was asked for). startWindowFullscreen builds a copy of the
 * subclass through its public (Context, Boolean) constructor, hands it the URL, callback and
 * state, and lays it over the activity's content view; the copy's back and fullscreen
 * buttons, or GSYVideoManager.backFromWindowFull, remove it and hand the state back.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public class GSYVideoPlayer extends GSYBaseVideoPlayer {
    private final boolean fullWindow;
    // On a full-window copy: the inline player it was made from.
    private GSYVideoPlayer origin;
    // On an inline player: its open full-window copy, or null.
    private GSYVideoPlayer fullWindowPlayer;

    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final ImageView lockButton;
    private LockClickListener lockClickListener;
    private boolean needLockFull;
    private boolean locked;
    private boolean rotateWithSystem = true;

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    /** fullFlag true makes the full-window copy, whose buttons close it. */
    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        this(context, null, fullFlag);
    }

    private GSYVideoPlayer(Context context, AttributeSet attrs, boolean fullFlag) {
        super(context, attrs);
        fullWindow = fullFlag;
        backButton = addButton(android.R.drawable.ic_menu_revert, Gravity.TOP | Gravity.START);
        fullscreenButton = addButton(android.R.drawable.ic_menu_zoom, Gravity.BOTTOM | Gravity.END);
        lockButton = addButton(android.R.drawable.ic_partial_secure, Gravity.CENTER_VERTICAL | Gravity.START);
        lockButton.setVisibility(GONE);
        if (fullWindow) {
            backButton.setOnClickListener(v -> closeFullWindow());
            fullscreenButton.setOnClickListener(v -> closeFullWindow());
            lockButton.setOnClickListener(v -> onLockClick());
        }
    }

    private ImageView addButton(int icon, int gravity) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        addView(button, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    // While locked the back and fullscreen buttons are hidden; the listener hears the new state.
    private void onLockClick() {
        locked = !locked;
        lockButton.setImageResource(locked ? android.R.drawable.ic_secure : android.R.drawable.ic_partial_secure);
        backButton.setVisibility(locked ? INVISIBLE : VISIBLE);
        fullscreenButton.setVisibility(locked ? INVISIBLE : VISIBLE);
        if (lockClickListener != null) {
            lockClickListener.onClick(lockButton, locked);
        }
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public boolean isRotateWithSystem() {
        return rotateWithSystem;
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }

    /**
     * Lays a copy of this player over the activity's content view and moves playback to it. The
     * two flags (hide action bar, hide status bar) are accepted; the stand-in leaves the bars as
     * the activity set them.
     */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYVideoPlayer copy;
        try {
            copy = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a public (Context, Boolean) constructor", e);
        }
        copy.url = url;
        copy.callback = callback;
        copy.state = state;
        copy.rotateWithSystem = rotateWithSystem;
        copy.lockClickListener = lockClickListener;
        copy.lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
        copy.origin = this;

        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        content.addView(copy, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullWindowPlayer = copy;
        GSYVideoManager.instance().setCurrentPlayer(copy);
        if (callback != null) {
            callback.onEnterFullscreen(url);
        }
        return copy;
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        return fullWindowPlayer;
    }

    /** True for a full-window copy made by startWindowFullscreen. */
    public boolean isFullWindow() {
        return fullWindow;
    }

    /** On a full-window copy: removes it and hands its state back to the inline player. */
    public void closeFullWindow() {
        ((ViewGroup) getParent()).removeView(this);
        origin.state = state;
        origin.fullWindowPlayer = null;
        GSYVideoManager.instance().setCurrentPlayer(origin);
        if (callback != null) {
            callback.onQuitFullscreen(url);
        }
    }

    /** Follows the activity's rotation: landscape opens the full window, portrait closes it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean actionBar, boolean statusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (fullWindowPlayer == null) {
                startWindowFullscreen(activity, actionBar, statusBar);
            }
        } else if (fullWindowPlayer != null) {
            fullWindowPlayer.closeFullWindow();
        }
    }
}
