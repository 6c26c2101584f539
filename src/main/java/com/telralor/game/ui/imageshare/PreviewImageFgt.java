/*
 * Shows a checkable grid of the snapshot photos whose file paths contain the order number from the
 * activity intent, and shares the checked ones. After the activity is created, LoadImagesTask
 * scans the snapshot directory and decodes small thumbnails off the main thread while a loading
 * indicator shows. When it finishes, showImages reveals either the grid and share button or an
 * error area. Tapping a thumbnail opens ImagePagerFgt on the same item list, and onDestroyView
 * recycles the decoded thumbnails.
 */
package com.telralor.game.ui.imageshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.snapshot.SnapshotFragment;
import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.util.FragmentNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewImageFgt extends FragmentRoot {

    View rootView;

    /**
     * Filled by loadImages on the task's background thread and read on the main thread only after
     * onPostExecute; the pager shares this list.
     */
    List<ImageDetailView.ImageItem> images = new ArrayList<>();

    public PreviewImageFgt() {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.preview_image_fgt, null);

        setupTitleBar();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoadImagesTask task = new LoadImagesTask(getActivity());
        task.execute();
    }

    void showImages() {
        // The task can finish after the screen has changed, so all view work is skipped when
        // isActive is false.
        if (!isActive()) {
            return;
        }

        // An empty list, whether from an empty order number, no snapshot directory or no matching
        // files, shows the error area instead.
        if (images.size() > 0) {
            GridView gridView = (GridView)rootView.findViewById(R.id.image_gridview);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(new GridAdapter());

            LinearLayout buttonsArea = (LinearLayout) rootView.findViewById(R.id.button_area_ll);
            buttonsArea.setVisibility(View.VISIBLE);

            Button shareBut = (Button) this.rootView.findViewById(R.id.btn_right);
            shareBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareSelected();
                }
            });
        } else {
            LinearLayout errorArea = (LinearLayout) rootView.findViewById(R.id.error_info_ll);
            errorArea.setVisibility(View.VISIBLE);
        }
    }

    class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        private Context context;

        LoadImagesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            showLoading(true, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadImagesInBackground(params);
            return null;
        }

        protected Void loadImagesInBackground(Void... params) {
            loadImages();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onProgress(values);
        }

        protected void onProgress(Void... values) {

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onImagesLoaded(aVoid);
        }

        protected void onImagesLoaded(Void aVoid)  {
            // When hideLoading returns false, the result is not shown at all.
            if (hideLoading() == false) {
                return;
            } else {
                showImages();
            }
        }
    }

    @Override
    public void refresh(int pageState) {
        setupTitleBar();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Thumbnails here came from setThumbnail, so recycle frees their pixels; any item whose
        // bitmap came from the image loader is only dereferenced.
        final int count = images.size();
        for (int i = 0; i < count; i++) {
            ImageDetailView.ImageItem item = images.get(i);
            if (item != null) {
                item.recycle();
            }
        }
    }

    private void setupTitleBar() {
        LoadingDialog title = new LoadingDialog(getActivity());
        title.setTitle("查看订单证据照片");
        title.show();
        title.setCancelable(false);
    }

    boolean loadImages() {
        String orederno = getActivity().getIntent().getStringExtra(ImageShareActivity.ORDER_NO);
        // Example: order number A12 matches any file whose absolute path contains A12, such as a
        // file named A12_1.jpg. The match can fall anywhere in the path, directory part included.
        if (orederno.isEmpty()) {
            return false;
        }

        String tmpPath = SnapshotFragment.getSnapDir();
        File path = new File(tmpPath);
        if (!path.isDirectory()) {
            return false;
        }

        File[] all_files = path.listFiles();
        if (all_files != null) {
            for (File f : all_files) {
                String filepathname = f.getAbsolutePath();

                int pos = filepathname.indexOf(orederno);
                if (pos >= 0) {
                    ImageDetailView.ImageItem item = new ImageDetailView.ImageItem();
                    item.path = filepathname;

                    // The same size is used for both bounds, so thumbnails are sampled toward a
                    // 120dp square.
                    int size = EditDelCtrl.dpToPx(getActivity(), 120);
                    // Decoding runs on the task's background thread; a file that BitmapFactory
                    // cannot decode gives a null thumbnail.
                    item.setThumbnail(PreviewImageFgt.decodeSampledBitmap(filepathname,
                            size, size));

                    this.images.add(item);
                }
            }
        }

        return true;
    }

    // 加载图片
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into options without allocating pixels;
        // the second pass decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Picks the smaller of the rounded height and width ratios, so neither decoded side drops far
     * below its target. Example: a 4000x3000 file with a 360x360 target gives round(8.33)=8 and
     * round(11.1)=11, so 8, decoding to about 500x375. An image already within both bounds keeps
     * 1, as does one whose bounds could not be read (outWidth and outHeight -1).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int inSampleSize = 1;

        if (outHeight > height || outWidth > width) {
            final int heightRatio = Math.round((float) outHeight / height);
            final int widthRatio = Math.round((float) outWidth / width);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    private void shareSelected() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        final int count = this.images.size();
        for (int i = 0; i < count; i++) {
            ImageDetailView.ImageItem item = this.images.get(i);
            // Only checked items are shared, in grid order, as file URIs.
            if (item.selected) {
                uris.add(Uri.fromFile(new File(item.path)));
            }
        }

        if (uris.size() == 0) {
            ToastUtils.showToast(getActivity(), "没有选中任何图片");
            return;
        }

        // All selected files go out as one ACTION_SEND_MULTIPLE intent typed image/jpeg, through a
        // system chooser.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("image/jpeg");

        intent = Intent.createChooser(intent, "分享给客服");
        startActivity(intent);
    }

    public class GridAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return this.getImageItem(position);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        public ImageDetailView.ImageItem getImageItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ImageDetailView.ImageItem item = images.get(position);

            ViewGroup itemview;
            // Rows are recycled, and a reused convertView keeps its old checkbox and click
            // listeners until they are replaced below.
            if (convertView == null) {
                // Inflate the view
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                itemview = (ViewGroup) inflater.inflate(R.layout.preview_gridview_item, null);
            } else {
                itemview = (ViewGroup) convertView;
            }

            ImageView imageView = (ImageView) itemview.findViewById(R.id.icon);
            imageView.setImageBitmap(item.thumbnail);

            CheckBox checkBox = (CheckBox) itemview.findViewById(R.id.image_select_cb);
            // Clearing the listener first keeps setChecked on a recycled row from writing this
            // item's state into the item the row showed before.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(item.selected);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.selected = isChecked;
                }
            });

            // Replaced on every bind so a recycled row opens the position it now shows.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview(position);
                }
            });

            return itemview;
        }
    }

    /**
     * The pager gets the same list, so it shows these items' decoded thumbnails directly instead
     * of loading the full files.
     */
    protected void openPreview(int index) {
        ImagePagerFgt imageGridPagerFgt = new ImagePagerFgt();
        imageGridPagerFgt.setItems(images, index);

        FragmentNavigator.showFragment(this, imageGridPagerFgt, 0, false);
    }
}
