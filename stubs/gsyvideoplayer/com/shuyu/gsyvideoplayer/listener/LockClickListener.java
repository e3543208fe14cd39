/*
 * Stand-in for GSYVideoPlayer's LockClickListener: told when the full-window player's lock button
 * is tapped, with the new locked state.
 */
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
