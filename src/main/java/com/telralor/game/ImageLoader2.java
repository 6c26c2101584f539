/*
 * Shows an image in an ImageView through the shared Universal-Image-Loader singleton, building new
 * display options on each call so the memory and disk cache switches follow the caller's flag.
 */
package com.telralor.game;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

// 图片显示 (Universal-Image-Loader, 在 GameApp.onCreate 中初始化)
public class ImageLoader2 {

    // cache 为 true 时缓存到内存和磁盘 (网络图片), 本地文件/新生成的图片传 false
    public static void displayImage(String uri, ImageView imageView, boolean cache) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cache)
                .cacheOnDisk(cache)
                .build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
