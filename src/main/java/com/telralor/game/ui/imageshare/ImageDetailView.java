/*
 * Builds one full-size image page from an ImageItem. create stores the activity, item and scale
 * type, and createView inflates the layout and fills the image. An item that already holds a
 * bitmap is shown at once. Otherwise the path is fetched through Universal Image Loader while a
 * loading dialog shows, and the result is stored back on the item so later createView calls show
 * it without loading again.
 */
package com.telralor.game.ui.imageshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.ui.main.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;

public class ImageDetailView {

    private ImageItem item ;
    ImageView.ScaleType scaleType;
    Activity activity;
    View view;
    private ImageView imageView;

    private LoadingDialog progress;

    /**
     * Private so that instances come only from create, which supplies the fields createView needs.
     */
    private ImageDetailView() {

    }

    public View createView() {
        view = View.inflate(activity, R.layout.image_detail_fragment, null);
        imageView = (ImageView) view.findViewById(R.id.image);
        // A null scale type keeps whatever the layout declares.
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }

        loadImage();

        return view;
    }

    public View getView() {
        return view;
    }

    public static ImageDetailView create(Activity activity, ImageItem item, ImageView.ScaleType scaleType) {
        ImageDetailView detailView = new ImageDetailView();
        detailView.item = item;
        detailView.activity = activity;
        detailView.scaleType = scaleType;

        return detailView;
    }

    private void loadImage() {
        if (item.thumbnail != null) {
            this.imageView.setImageBitmap(item.thumbnail);
        } else {
            if (progress == null) {
                progress = new LoadingDialog(activity);
            }

            // Targets no view, so the bitmap arrives only through the listener, which then sets it
            // on imageView itself.
            ImageAware imageAware = new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP);
            ImageLoader.getInstance().displayImage(item.path, imageAware, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progress.show(true, false, "请稍候...");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progress.setShowing(false, false);
                    ToastUtils.showToast(activity, "图片加载失败");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progress.setShowing(false, false);
                    // Marks the bitmap as supplied by the loader, so recycle later drops the
                    // reference without recycling it.
                    item.setLoadedThumbnail(loadedImage);

                    imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progress.setShowing(false, false);
                }
            });
        }
    }

    /**
     * Shared between the grid, which sets selected and a decoded thumbnail, and the pager, which
     * may store a loaded bitmap on it.
     */
    public static class ImageItem implements Serializable {
        public String path;             //文件路径
        public boolean selected = false;

        Bitmap thumbnail = null;
        boolean thumbnailLoaded = false;

        public void setLoadedThumbnail(Bitmap bitmap) {
            thumbnail = bitmap;
            thumbnailLoaded = true;
        }

        public void setThumbnail(Bitmap bitmap) {
            thumbnail = bitmap;
        }

        /**
         * Only bitmaps given through setThumbnail are recycled; bitmaps from the loader are just
         * dereferenced. thumbnailLoaded is never reset, so once a loaded bitmap has been set, a
         * later setThumbnail bitmap is not recycled either.
         */
        public void recycle() {
            if (!thumbnailLoaded && thumbnail != null) {
                thumbnail.recycle();
            }

            thumbnail = null;
        }
    }
}
