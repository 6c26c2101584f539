/*
 * Shows a list of image URLs as a horizontal strip with one screen-wide image per page, and
 * settles on one image at a time. setImages copies the URLs and the click listener into the view.
 * init sets up a horizontal LinearLayoutManager, a scroll listener and the adapter, and refresh
 * tells the adapter to rebind after the list changes. The inner adapter reads imageUrls directly
 * for every count and bind, so the view and its adapter share the list. The scroll listener and
 * next() both read and write currentPosition, so automatic advancing and finger scrolling move
 * from the same page.
 */
package com.telralor.game.ui.common.gallery;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telralor.game.ImageLoader2;
import com.telralor.game.esports.R;

import java.util.ArrayList;

/**
 * 滑动view
 *
 */
public class GalleryView extends RecyclerView {

    /**
     * Created in init; until then refresh does nothing.
     */
    GalleryAdapter adapter;
    /**
     * Created the first time setImages runs; while it is null, getImagesResCount and the adapter
     * count both report zero items.
     */
    ArrayList<String> imageUrls;
    OnItemClickListener listener;
    /**
     * Index of the page the strip last settled on; the idle-scroll snap and next() both update it.
     */
    int currentPosition = 0;
    /**
     * Display width in pixels, read in init; the snap rule compares against half of it.
     */
    int screenWidth;

    public GalleryView(Context context) {
        super(context);
    }

    public GalleryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置图片地址列表和点击监听
     */
    public void setImages(ArrayList<String> urls, OnItemClickListener clickListener) {
        // Copies element by element, so later edits to the caller's list do not reach the strip.
        // The adapter is not notified here, so call refresh after changing images on a strip that
        // is already set up.
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }

        imageUrls.clear();

        for (int i = 0; i < urls.size(); ++i) {
            imageUrls.add(urls.get(i));
        }

        this.listener = clickListener;
    }


    public int getImagesResCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    /**
     * Must run once before the strip is used; until it does there is no layout manager or adapter.
     */
    public void init() {
        setHasFixedSize(true);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();

        //RecyclerView水平显示
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        setOnScrollListener(new OnScrollListener() {
            // Neighbour page chosen in onScrolled when a scroll would move past it; -1 means no
            // target is pending.
            int pendingPosition = -1;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, picks the page to settle on. A pending neighbour wins;
                // otherwise the choice is the nearer of the first and last visible items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = 0;
                    int last = 0;

                    int count = layoutManager.getChildCount();
                    int all = layoutManager.getItemCount();

                    if (pendingPosition != -1) {
                        first = pendingPosition;
                    }
                    else {
                        first = layoutManager.findFirstVisibleItemPosition();
                        last = layoutManager.findLastVisibleItemPosition();

                        // The right edge of the leftmost child is how much of it is still on
                        // screen. If that is under half the width, the next item covers more of
                        // the screen, so the strip snaps forward. Example: with screenWidth 1080
                        // and a right edge of 400, 400 < 540, so the last visible item is chosen.
                        int left = layoutManager.getChildAt(0).getRight();
                        if (left < screenWidth / 2) {
                            first = last;
                        }
                    }

                    // findFirstVisibleItemPosition returns -1 when nothing is laid out; in that
                    // case no snap happens and currentPosition stays as it was.
                    if (first != -1) {
                        layoutManager.scrollToPosition(first);
                        currentPosition = first;
                    }
                    // Cleared after every idle so an old target never affects the next gesture.
                    pendingPosition = -1;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Limits a gesture to one page. Once an item more than one step from
                // currentPosition comes into view in the scroll direction, the neighbour is
                // recorded, scrolling stops, and the idle handler snaps to that neighbour.
                // Example: currentPosition 3 and a rightward scroll that shows item 5 set
                // pendingPosition to 4.
                if (dx < 0) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    if (first < currentPosition - 1) {
                        pendingPosition = currentPosition - 1;
                        GalleryView.this.stopScroll();
                    }
                }
                else if (dx > 0) {
                    int last = layoutManager.findLastVisibleItemPosition();
                    if (last > currentPosition + 1) {
                        pendingPosition = currentPosition + 1;
                        GalleryView.this.stopScroll();
                    }
                }
            }
        });

        adapter = new GalleryAdapter(getContext());
        setAdapter(adapter);
    }

    public int next() {
        if (imageUrls == null || imageUrls.size() == 0) {
            return -1;
        }
        // Wraps around: with 3 images and currentPosition 2, the result is 0.
        currentPosition = (currentPosition + 1) % imageUrls.size();

        scrollToPosition(currentPosition);
        return currentPosition;
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    //事件回调监听
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public class GalleryAdapter extends RecyclerView.Adapter {

        Context context;
        private LayoutInflater inflater;


        public GalleryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return (imageUrls == null) ? 0 : imageUrls.size();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }


        /**
         * Each item is as wide as the display and as tall as the strip, so one image fills a page
         * when the strip spans the screen. The int argument is the view type passed in by
         * onCreateViewHolder, not a position.
         */
        public ItemHolder createHolder(ViewGroup parent, int position) {
            View view = inflater.inflate(R.layout.gallery_one_item, parent, false);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int width = display.getWidth();

            view.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.MATCH_PARENT));

            ItemHolder holder = new ItemHolder(view);
            holder.imageView = (ImageView)view.findViewById(R.id.gallery_item_image);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder)holder, position);
        }

        public void bindHolder(ItemHolder holder, int position) {
            ImageLoader2.displayImage(imageUrls.get(position), holder.imageView, true);


            if (listener != null) {
                // pos is fixed at bind time, so the callback reports the position the holder was
                // last bound to.
                final int pos = position;
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(pos);
                    }
                });
            }
        }


        public class ItemHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public ItemHolder(View viewRoot) {
                super(viewRoot);
            }
        }
    }


}
