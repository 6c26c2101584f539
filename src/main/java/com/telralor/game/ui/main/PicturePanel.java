/*
 * Links a LoadingImageView to a list of image URIs for a host fragment. After bind, a tap either
 * opens EditSelectPictureFragment to pick pictures or, in view-only mode, previews the current
 * images. Picked URIs come back through setImages, which redraws the view (hidden when there are
 * none) and reports the new count to the optional listener. setImagesQuiet and clear use the same
 * state; clear also reports zero.
 */
package com.telralor.game.ui.main;

import android.view.View;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.util.FragmentNavigator;

/**
 * 图片选择控件
 */
public class PicturePanel {

    /**
     * Receives the new image count after setImages or clear; zero means no images.
     */
    public interface PictureCountListener {
        void onCountChanged(int nCount);
    }


    /**
     * 只读时点击只预览图片，不打开图片选择
     */
    private boolean viewOnly = false;

    /**
     * The host opens the picker and previews, and decides whether a picker result may still be
     * delivered.
     */
    FragmentRoot host;
    public LoadingImageView picView;
    public String[] imageUris;
    int maxCount;
    PictureCountListener countListener = null;

    /**
     * Must run before openPicker, clear or the setImages methods, since they use host and picView.
     * When the layout has no pic_view, it returns early and picView stays null.
     */
    public void bind(FragmentRoot host, View contentView) {

        this.host = host;
        this.picView = (LoadingImageView) contentView.findViewById(R.id.pic_view);
        if (picView == null) {
            return;
        }

        this.picView.setPreviewFragment(host, true);
        this.picView.setShowCountInfo(true);
        this.picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // View-only mode only previews, starting at the first image, and only when images
                // exist.
                if (!viewOnly) {
                    openPicker();
                } else {
                    if (imageUris != null) {
                        LoadingImageView.showImages(PicturePanel.this.host, imageUris, 0, false);
                    }
                }
            }
        });

        // URIs set before bind are shown now, with the first one loaded.
        if (picView != null && imageUris != null) {
            picView.setUris(imageUris);
            this.picView.loadImage(this.imageUris[0], false);
        }
    }

    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    public void setCountListener(PictureCountListener listener) {
        this.countListener = listener;
    }

    public void setMaxCount(int value) {
        this.maxCount = value;
    }

    /**
     * Opens the selection screen preloaded with the current images and limited to maxCount. The
     * chosen URIs replace the whole list through setImages.
     */
    public void openPicker() {
        EditSelectPictureFragment selectPictureFragment = new EditSelectPictureFragment();
        final PicturePanel self = this;
        selectPictureFragment.setMaxPictureCount(this.maxCount);

        int count = imageUris == null ? 0 : imageUris.length;
        if (count > 0) {
            // The picker gets its own copy, so its changes to that array do not touch imageUris.
            String[] existingPictures = new String[count];
            for (int i = 0; i < count; i++) {
                existingPictures[i] = imageUris[i];
            }

            selectPictureFragment.setPictureUrls(existingPictures);
        }

        selectPictureFragment.setSelectionCallback(new EditSelectPictureFragment.PictureSelectionCallback() {
            @Override
            public boolean isActive() {
                // The picker delivers its result only while the host fragment is still active.
                return self.host.isActive();
            }

            @Override
            public void onPicturesSelected(String[] uris) {
                self.setImages(uris);
            }
        });

        FragmentNavigator.showFragment(host, selectPictureFragment, 0, false);
    }

    /**
     * 清掉所有图片
     */
    public void clear() {
        // Hides the view directly, without going through refreshView. It needs bind to have found
        // a view, because picView is used without a null check.
        imageUris = null;
        picView.setVisibility(View.GONE);

        if (countListener != null) {
            countListener.onCountChanged(0);
        }
    }

    /**
     * 设置图片，并通知个数监听
     */
    public void setImages(String[] uris) {
        imageUris = uris;
        refreshView();

        if (countListener != null) {
            countListener.onCountChanged(uris == null ? 0 : uris.length);
        }
    }

    /**
     * 不会触发个数监听的刷新
     */
    public void setImagesQuiet(String[] uris) {
        // Same as setImages, but the count listener is not told.
        imageUris = uris;
        refreshView();
    }


    /**
     * 刷新显示
     * 没有图片时隐藏view
     */
    private void refreshView() {
        // An empty array is handled like null: imageUris is set back to null and the view is
        // hidden.
        if (imageUris != null && imageUris.length > 0) {
            picView.setUris(imageUris);
            this.picView.setVisibility(View.VISIBLE);
            this.picView.loadImage(this.imageUris[0], false);
        } else {
            imageUris = null;
            picView.setUris(null);
            picView.setVisibility(View.GONE);
        }
    }




}
