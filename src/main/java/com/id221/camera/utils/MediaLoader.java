/*
 * Image loader that Album uses for its gallery and lists, set up in MyApplication. Both loads go
 * through Glide in the same style as the app's adapters: a camera URL or an absolute file path,
 * cached on disk, with the app's loading and error images. Unlike the adapters' grid cells it sets
 * no crop, so Glide follows each view's scale type and the gallery shows whole photos.
 */
package com.id221.camera.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.id221.camera.R;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

public class MediaLoader implements AlbumLoader {

    @Override
    public void load(ImageView imageView, AlbumFile albumFile) {
        load(imageView, albumFile.getPath());
    }

    @Override
    public void load(ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .placeholder(R.mipmap.icon_loading)
                .error(R.mipmap.icon_load_default)
                .into(imageView);
    }
}
