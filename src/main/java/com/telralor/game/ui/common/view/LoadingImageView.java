/*
 * Wraps an image view together with a loading label and a count label. It loads images by URI
 * through Universal Image Loader and can open an image pager when tapped. loadImage builds display
 * options once and shows a grey placeholder. The loader's callbacks then drive the inner views,
 * and each callback is passed on to an optional outside listener. setUris and setShowCountInfo
 * both go through updateCount, which formats the count label from the template text in the layout.
 * The static helpers turn a URI list into either an ImagePagerFgt shown from the given fragment or
 * an Intent that starts a new activity.
 */
package com.telralor.game.ui.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.esports.R;
import com.telralor.game.ui.imageshare.ImageDetailView;
import com.telralor.game.ui.imageshare.ImagePagerFgt;
import com.telralor.game.util.FragmentNavigator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class LoadingImageView extends RelativeLayout {
    private ImageView imageView;
    private TextView loadingText;
    private TextView countText;

    /**
     * Template read from the count label's layout text in initView, then formatted with two
     * integers.
     */
    private String countFormat;
    private boolean showCount = false;
    /**
     * Scale type applied once an image finishes loading; while a load runs the view uses
     * CENTER_INSIDE instead.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private ImageLoadingListener loadingListener = null;

    /**
     * Built on the first loadImage call and reused afterwards, so the localCache flag of that
     * first call decides disk caching for every later load on this view.
     */
    DisplayImageOptions displayOptions = null;
    /**
     * Host used to open the pager on tap; only setPreviewFragment with preview true sets it.
     */
    private Fragment fragment = null;

    private String uri;
    /**
     * Optional full set of URIs; when set, it replaces uri both for the count and for
     * tap-to-preview.
     */
    private String[] uris;

    /**
     * Bitmap from the most recent completed load; kept until clearBitmap.
     */
    private Bitmap bitmap;

    public LoadingImageView(Context context) {
        super(context);
        initView(context);

    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }


    /**
     * Inflates into this layout itself, so the three child views exist before any other method
     * runs.
     */
    private void initView(Context context) {
        View view = View.inflate(context, R.layout.loading_image_view, this);

        imageView = (ImageView) view.findViewById(R.id.pic_view_display);
        loadingText = (TextView) view.findViewById(R.id.pic_view_loading_tv);
        countText = (TextView) view.findViewById(R.id.pic_view_count_tv);
        countFormat = countText.getText().toString();
    }

    public ImageView getImageView() {
        return imageView;
    }

    private void updateCount() {
        if (imageView == null) {

        }
        else {
            // Without a URI array the total is 1. The first format argument is always 1, so three
            // URIs give the template the values 1 and 3.
            int count = uris == null ? 1 : uris.length;
            String countText = String.format(countFormat, 1, count );
            this.countText.setText(countText);
            if (showCount) {
                this.countText.setVisibility(VISIBLE);
            }
            else {
                this.countText.setVisibility(GONE);
            }
        }
    }

    public void setImageResource(int resId) {
        // Hides the loading label and sets the image directly, without going through the loader.
        loadingText.setVisibility(View.INVISIBLE);
        imageView.setImageResource(resId);
        updateCount();
    }

    public void setScaleType(ImageView.ScaleType type) {
        this.scaleType = type;
        imageView.setScaleType(type);
    }

    public void setShowCountInfo(boolean show) {
        showCount = show;
        updateCount();
    }

    /**
     * Any other failure type, or a null reason, keeps the generic message.
     */
    private String describeFailure(FailReason reason) {
        String message = "图片加载失败";
        if (reason != null) {
            FailReason.FailType type = reason.getType();
            if (type == FailReason.FailType.IO_ERROR) {
                message = "图片IO错误";
            } else if (type == FailReason.FailType.DECODING_ERROR) {
                message = "图片解析错误";
            } else if (type == FailReason.FailType.NETWORK_DENIED) {
                message = "网络传输错误";
            } else if (type == FailReason.FailType.OUT_OF_MEMORY) {
                message = "内存不足";
            }
        }
        return message;
    }


    public void setLoadingListener(ImageLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void loadImage(String uri, boolean localCache) {
        String uri2 = uri;
        if (uri2.startsWith("/")) {
            uri2 = "file://" + uri2;
        }
        this.uri = uri2;

        if (displayOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // Memory caching is off; decoded bitmaps use RGB_565 and integer subsampling.
            builder.cacheInMemory(false);

            if (localCache) {
                builder.cacheOnDisk(true);
            }

            builder.bitmapConfig(Bitmap.Config.RGB_565);
            builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
            displayOptions = builder.build();
        }

        // The placeholder colour stays until the loader's callbacks replace it.
        imageView.setImageResource(R.color.bg_grey);

        // Loads into a NonViewAware with a zero ImageSize, so the loader sets no view itself;
        // every change to imageView happens in the callbacks below.
        NonViewAware nonViewAware = new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP);
        ImageLoader.getInstance().displayImage(uri2, nonViewAware, displayOptions,
                                               new ImageLoadingListener() {
                                                   @Override
                                                   public void onLoadingStarted(String s, View view) {
                                                       imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                       loadingText.setText("加载中...");
                                                       loadingText.setVisibility(View.VISIBLE);

                                                       if (loadingListener != null) {
                                                           loadingListener.onLoadingStarted(s, view);
                                                       }
                                                   }

                                                   @Override
                                                   public void onLoadingFailed(String s, View view, FailReason failReason) {
                                                       // The failure message stays visible over the
                                                       // fallback drawable.
                                                       imageView.setImageResource(R.drawable.pictures_no);
                                                       String text = describeFailure(failReason);
                                                       loadingText.setText(text);

                                                       if (loadingListener != null) {
                                                           loadingListener.onLoadingFailed(s, view, failReason);
                                                       }
                                                   }

                                                   @Override
                                                   public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                                       loadingText.setVisibility(View.GONE);
                                                       imageView.setScaleType(scaleType);
                                                       imageView.setImageBitmap(bitmap);
                                                       // Stored before the outer listener is called, so a
                                                       // caller can fetch the bitmap through getBitmap,
                                                       // since the listener itself receives null.
                                                       LoadingImageView.this.bitmap = bitmap;
                                                       updateCount();

                                                       if (loadingListener != null) {
                                                           loadingListener.onLoadingComplete(s, view, null);
                                                       }
                                                   }

                                                   @Override
                                                   public void onLoadingCancelled(String s, View view) {
                                                       // A cancelled load hides the label but leaves the
                                                       // grey placeholder.
                                                       loadingText.setVisibility(View.GONE);

                                                       if (loadingListener != null) {
                                                           loadingListener.onLoadingCancelled(s, view);
                                                       }
                                                   }
                                               }, null
                );
    }


    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Drops only the stored reference; the image view keeps showing the bitmap.
     */
    public void clearBitmap() {
        bitmap = null;
    }

    /**
     * Does nothing when preview is false. The tap listener goes on the inner image view, so a
     * later setOnClickListener call replaces it, and this call replaces an earlier one.
     */
    public void setPreviewFragment(Fragment fragment, boolean preview) {
        if (preview) {
            this.fragment = fragment;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageClick();
                }
            });
        }
    }

    /**
     * The tag and the click listener go to the inner image view rather than this layout, so getTag
     * on this layout does not return the tag.
     */
    @Override
    public void setTag(Object tag) {
        imageView.setTag(tag);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    /**
     * Chooses between a new activity and the pager shown from the current fragment; neither route
     * sets a scale type.
     */
    public static void showImages(Fragment fragment, String[] uris, int position, boolean inNewActivity) {
        if (inNewActivity) {
            startImageActivity(fragment, uris, position, null);
        }
        else {
            openImagePager(fragment, uris, position, null);
        }
    }

    public static void showImageList(Fragment fragment, ArrayList<String> uris, int position, boolean inNewActivity) {
        // Copies the list into an array so both routes can use the array-based helpers.
        String[] findUris = new String[uris.size()];
        for (int i = 0; i < uris.size(); ++i) {
            findUris[i] = uris.get(i);
        }

        if (inNewActivity) {
            startImageActivity(fragment, findUris, position, null);
        }
        else {
            openImagePager(fragment, findUris, position, null);
        }
    }

    public static void openImagePager(Fragment fragment, String[] uris, int nPosition, ImageView.ScaleType scaleType) {
        // A null array does nothing; nPosition selects the first page shown.
        if (uris == null) {
            return;
        }

        List<ImageDetailView.ImageItem> items = new ArrayList<ImageDetailView.ImageItem>();
        for (int i = 0; i < uris.length; ++i) {
            ImageDetailView.ImageItem item = new ImageDetailView.ImageItem();
            item.path = uris[i];
            items.add(item);
        }

        ImagePagerFgt pictureFgt = new ImagePagerFgt();
        pictureFgt.setItems(items, nPosition);
        if (scaleType != null) {
            pictureFgt.setScaleType(scaleType);
        }

        FragmentNavigator.showFragment(fragment, pictureFgt, 0, false);
    }

    public static void startImageActivity(Fragment fragment, String[] uris, int nPosition, ImageView.ScaleType scaleType) {
        if (uris == null) {
            return;
        }

        // Joins the URIs into one extra separated by ";", e.g. {"a","b","c"} becomes "a;b;c". A
        // single URI is passed unchanged, and an empty array gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < uris.length; ++i) {
            if (i == 0) {
                sb.append(uris[i]);
            }
            else {
                sb.append(";");
                sb.append(uris[i]);
            }
        }

        Intent in = new Intent();
        in.setClass(fragment.getActivity(), ImagePagerFgt.class);
        in.putExtra("state_by_active", true);
        in.putExtra("image_urls", sb.toString());
        in.putExtra("STATE_POSITION", nPosition);
        CommonFragmentActivity.startFragment(fragment.getActivity(), null, 121, ImagePagerFgt.class.getName(), in);
    }

    /**
     * The URI array takes precedence over the single URI; either way the pager opens at the first
     * image with FIT_CENTER. With neither set, or with an empty URI, a tap does nothing.
     */
    private void onImageClick() {
        if (uris != null) {
            openImagePager(fragment, uris, 0, ImageView.ScaleType.FIT_CENTER);
        }
        else if (uri == null || uri.equals("")) {
            return;
        }
        else {
            String[] findUris = new String[1];
            findUris[0] = uri;
            openImagePager(fragment, findUris, 0, ImageView.ScaleType.FIT_CENTER);
        }
    }

    public String getUri() {
        return this.uri;
    }

    /**
     * Updates the count label right away.
     */
    public void setUris(String[] uris) {
        this.uris = uris;
        updateCount();
    }
}
