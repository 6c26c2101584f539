/*
 * Swipeable full-screen viewer for a list of ImageItems, with a position indicator and a fixed
 * title. Items come either from setItems, called before the fragment is shown, or from the
 * activity intent when state_by_active is true, where IMAGE_URLS holds semicolon-separated paths.
 * The adapter builds one ImageDetailView per position and keeps it. The page views themselves are
 * created and removed as the pager scrolls.
 */
package com.telralor.game.ui.imageshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImagePagerFgt extends FragmentRoot {

    public static final String STATE_POSITION = "STATE_POSITION";
    public static final String IMAGE_URLS = "image_urls";

    View rootView;
    private HackyViewPager pager;
    private int currentPosition;
    private TextView indicator;

    List<ImageDetailView.ImageItem> imageItems = new ArrayList<ImageDetailView.ImageItem>();

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    /**
     * Keeps the caller's list itself rather than a copy, so item changes such as loaded bitmaps
     * are seen on both sides.
     */
    public void setItems(List<ImageDetailView.ImageItem> items, int position) {
        this.imageItems = items;
        currentPosition = position;
    }

    public final static String state_by_active = "state_by_active";

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_detail_pager, null);
        readArguments();

        setupTitleBar();

        pager = (HackyViewPager) rootView.findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);

        indicator = (TextView) rootView.findViewById(R.id.indicator);
        // Starts the indicator at page 1; the listener registered below rewrites it when a page is
        // selected.
        CharSequence text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicator.setText(text);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Positions are zero-based, so index 2 of 5 items is passed to the
                // viewpager_indicator format as 3 and 5.
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, pager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // A saved position replaces the one from setItems or the intent.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        pager.setCurrentItem(currentPosition);

        return rootView;
    }

    void readArguments() {
        Intent intent = getActivity().getIntent();
        if (intent.getBooleanExtra(state_by_active, false)) {
            // Example: IMAGE_URLS "a.jpg;b.jpg" with STATE_POSITION 1 appends two items and opens
            // on the second.
            currentPosition = intent.getIntExtra(STATE_POSITION, 0);
            String[] urls = intent.getStringExtra(IMAGE_URLS).split(";");
            for (int i = 0; i < urls.length; i++) {
                ImageDetailView.ImageItem item = new ImageDetailView.ImageItem();
                item.path = urls[i];

                imageItems.add(item);
            }
        }
    }

    @Override
    public void refresh(int pageState) {
        setupTitleBar();
    }

    private void setupTitleBar() {
        LoadingDialog title = new LoadingDialog(getActivity());
        title.setTitle("图片详细");
        title.show();
        title.setCancelable(false);
    }


    public void setScaleType(ImageView.ScaleType type) {
        scaleType = type;
    }

    public class ImagePagerAdapter extends PagerAdapter {

        /**
         * Keyed by position. Entries persist after destroyItem, so a revisited page reuses its
         * ImageDetailView and the bitmap stored on its item.
         */
        HashMap<Integer, ImageDetailView> viewCache = new HashMap<Integer, ImageDetailView>();

        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageDetailView imageView = viewCache.get(position);
            if (imageView == null) {
                imageView = ImageDetailView.create(getActivity(), imageItems.get(position), scaleType);
                viewCache.put(position, imageView);
            }

            // A new view is inflated on every instantiation, even for cached entries. The view is
            // returned as the page key, which isViewFromObject matches by identity.
            View itemView = imageView.createView();
            container.addView(itemView);

            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

    }
}
