// Stand-in for youth Banner's com.youth.banner.loader.ImageLoader (library not served).
// The app subclasses it to put one banner image (the path it gave to Banner.setImages) into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
