/*
 * Lets the user pick JPEG/PNG images from external storage, or take a new photo, and returns the
 * choice to the hosting activity as its result. On creation it reads the selection limit from the
 * activity's intent and shows a loading dialog whose title also serves as the selection counter.
 * It then starts a background thread that queries the media store, builds the all-pictures list
 * and per-folder summaries, and posts to a handler. The handler fills the grid with a leading
 * camera cell and builds the folder popup; picking a folder swaps the grid to that folder's files
 * and clears the selection. Selection state lives in a position-keyed map shared by the fragment
 * and the adapter, and OK joins the selected file URIs with ";".
 */
package com.telralor.game.ui.main.snapshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.adapter.BaseListAdapter;
import com.telralor.game.ui.common.adapter.ViewHolder;
import com.telralor.game.ui.main.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/*
 * 从已经存在的图片里面选择,或者拍摄新的图片
 */
public class PictureSelectFragment extends FragmentRoot {

    /**
     * Result extra key; its value is one file URI or several joined by ";".
     */
    public static final String SELECT_PIC_KEY = "SelectPicKey";
    /**
     * Extra read from the hosting activity's intent in createContentView; -1 means no upper limit.
     */
    public static final String SELECT_PIC_LIMIT_KEY = "SelectPicLimitKey";
    public static final int REQUEST_PICK = 4429;
    View rootView;

    private GridView gridView;
    private PictureAdapter adapter;
    private List<PictureItem> pictures = new ArrayList<PictureItem>();

    private DirPopupWindow dirPopup;
    private LinearLayout bottomBar;

    /**
     * Cleared once a folder is chosen, because folder lists carry no placeholder item at index 0.
     */
    boolean showCamera = true;  // 是否在第一个位置显示照相图标

    private TextView dirText;
    private TextView picCountText;


    // 临时的辅助类，用于防止同一个文件夹的多次扫描
    private List<DirInfo> dirs = new ArrayList<DirInfo>();
    /**
     * Null while the media-store list of all pictures is shown; once a folder is picked, the
     * adapter builds URIs from it because folder items hold bare file names.
     */
    private File currentDir;
    /**
     * Created lazily by listPictures and reused for every folder listing.
     */
    FilenameFilter imageFilter;

    /**
     * Screen height in pixels, read in initViews and used to size the folder popup.
     */
    private int screenHeight;

    /**
     * Running total of per-folder image counts, added up on the scan thread.
     */
    int imageCount = 0;

    /**
     * Created on the first updateTitle call; its title shows the selection prompt or counter.
     */
    LoadingDialog progressDialog;


    /**
     * Receives the scan thread's message; the what code is not checked. The Handler is bound to
     * the looper of the thread that constructs the fragment, so the UI work below runs there
     * rather than on the scan thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            showLoading(false, false);
            showAllPictures();
            initDirPopup();
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.picture_select, null);

        Intent intent = this.getActivity().getIntent();
        if (intent != null) {
            // A missing extra becomes -1 (no limit); the field keeps its default of 1 only when
            // the activity has no intent.
            limit = intent.getIntExtra(SELECT_PIC_LIMIT_KEY, -1);
        }

        this.updateTitle();

        initViews();
        initListeners();
        // Must follow initViews, because the scan's handler callback writes into gridView and the
        // text views.
        this.loadImages();
        return rootView;
    }

    String getTitleText() {

        String s;
        // Examples: limit -1 gives the generic prompt, 1 the single-image prompt, and limit 9 with
        // 3 selected gives "已选择3/最多9张图片".
        if (limit == -1) {
            s = "选择图片";
        } else if (limit == 1) {
            s = "选择一张图片";
        } else {
            s = String.format("已选择%d/最多%d张图片", getSelectedCount(), limit);
        }
        return s;
    }

    void updateTitle() {
        // The dialog is created and shown only once; later calls from taps, refresh or folder
        // changes just retitle it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this.getActivity());
            progressDialog.show();
        }

        progressDialog.setTitle(getTitleText());
    }

    void initViews() {

        DisplayMetrics outMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;

        gridView = (GridView) rootView.findViewById(R.id.id_gridView);

        dirText = (TextView) rootView.findViewById(R.id.choose_pic_dir);
        picCountText = (TextView) rootView.findViewById(R.id.pic_count);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.id_bottom_bar);
    }

    @Override
    public void refresh(int flag) {
        this.updateTitle();
    }

    void initListeners() {

        bottomBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dirPopup == null) {     // 图片尚未扫描完成或没有外部存储
                    return;
                }
                dirPopup.setAnimationStyle(R.style.anim_popup_dir);
                dirPopup.showAsDropDown(bottomBar, 0, 0);

                // 设置布局发暗
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                // Dims the window to 30% opacity while the popup is open; the popup's dismiss
                // listener sets it back to 1.0.
                lp.alpha = .3f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        Button btn = (Button) bottomBar.findViewById(R.id.select_ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
    }

    // 点击确定
    private void submitSelection() {
        // The adapter exists only after the scan finished and found pictures, so an earlier tap is
        // reported as nothing selected.
        if (adapter == null) {
            ToastUtils.showToast(getActivity(), "没有选择图片");
            return;
        }

        Vector<String> vPicPath = new Vector<>();
        // Fills the vector with the URIs of every position marked true, in HashMap iteration order
        // rather than grid order.
        adapter.collectSelected(vPicPath);

        int count = vPicPath.size();
        if (count == 0) {
            ToastUtils.showToast(getActivity(), "没有选择图片");
        } else if (limit != -1 && count > limit) {
            ToastUtils.showToast(getActivity(), "只能选择" + limit + "张图片");
        } else {
            Intent intent = new Intent();
            StringBuilder sb = new StringBuilder();
            // Joins with ";" and no trailing separator: two picks give "uriA;uriB".
            for(int i = 0; i < count; i++) {
                sb.append(vPicPath.get(i));
                if (i != count-1) {
                    sb.append(";");
                }
            }
            intent.putExtra(SELECT_PIC_KEY, sb.toString());
            // Setting the result and finishing the activity ends the whole picker screen.
            this.getActivity().setResult(Activity.RESULT_OK, intent);

            this.getActivity().finish();
        }
    }

    private void showAllPictures() {

        // With no folder chosen and an empty scan result there is nothing to list, so the user is
        // told and the grid is left unset.
        if (currentDir == null && pictures.size() == 0) {
            ToastUtils.showToast(this.getActivity(), "没有发现图片!");
            return;
        }

        // An empty list gets here only when a folder is set, and then that folder's files are
        // listed.
        if (pictures.size() == 0) {
            pictures = listPictures(currentDir);
        }

        // Empty placeholder that bindView draws as the camera cell while showCamera is true; it
        // shifts every real picture to position 1 onward.
        PictureItem item = new PictureItem("", "");
        pictures.add(0, item);

        adapter = new PictureAdapter(this.getActivity(), pictures,
                R.layout.pic_select_grid_item, currentDir == null ? null : currentDir.getAbsolutePath());

        gridView.setAdapter(adapter);

        dirText.setText(Html.fromHtml("<u>所有图片</u>"));


        picCountText.setText(pictures.size() + "张");
    }

    private void initDirPopup() {

        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.pic_list_dir, null);

        double d = screenHeight;
        // Popup is 70% of the screen height; for 1920 px that is (int)1344.0 = 1344 px.
        int height = (int)(d * 0.7);

        dirPopup = new DirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, height, dirs, view);

        dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // 恢复透明度
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        dirPopup.setOnDirSelectedListener(new DirPopupWindow.OnDirSelectListener() {

            @Override
            public void onDirSelected(DirInfo dir) {
                // Folder lists have no placeholder, so position 0 must be drawn as a normal
                // picture from now on.
                showCamera = false;

                // Selection keys are positions in the old list, so they are dropped before the
                // list is replaced; otherwise they would point at different files.
                selectedMap.clear();
                updateTitle();

                currentDir = new File(dir.getPath());
                // Items here hold bare file names with no date; the adapter gets the folder path
                // so toFileUri can rebuild full URIs.
                pictures = listPictures(currentDir);
                adapter = new PictureAdapter(getActivity(), pictures,
                        R.layout.pic_select_grid_item, currentDir.getAbsolutePath());
                gridView.setAdapter(adapter);
                // The count comes from the scan-time DirInfo, not from the list just built.
                picCountText.setText(dir.getCount() + "张");
                dirText.setText(Html.fromHtml("<u>" + dir.getName() + "</u>"));
                dirPopup.dismiss();
            }
        });
    }

    void loadImages() {
        // Without mounted storage no scan runs, so dirPopup and adapter stay null and the bottom
        // bar and OK button fall back to their empty handling.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils.showToast(this.getActivity(), "暂无外部存储!");
            return;
        }

        showLoading(true, false);

        // 耗时的扫描放在线程中
        new Thread(new Runnable() {
            @Override
            public void run() {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getActivity().getContentResolver();

                // Selects JPEG and PNG rows ordered by modification time ascending; the final
                // order is set later by the date sort.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_MODIFIED);


                String firstImage = null;

                // 扫描后拿到所有的文件夹
                HashSet<String> mDirPaths = new HashSet<>();
                while (mCursor.moveToNext()) {
                    // Reads the file system path from the DATA column; rows whose path lacks a
                    // .jpg, .png or .jpeg suffix are skipped.
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    // 判断文件是否有效
                    if (!isImageFile(path)) {
                        continue;
                    }
                    String fileUri = "file://" + path;

                    // DATE_ADDED is in seconds; formatDate scales it to milliseconds.
                    long date_added = mCursor.getLong(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

                    PictureItem item = new PictureItem(fileUri, formatDate(date_added));
                    pictures.add(item);

                    if (firstImage == null) {
                        firstImage = path;
                    }

                    File f = new File(path);
                    File parentFile = f.getParentFile();
                    if (parentFile == null) {
                        continue;
                    }

                    // A parent that cannot be listed is left out of the folder list.
                    if (parentFile.list() == null) {
                        continue;
                    }

                    String dirPath = parentFile.getAbsolutePath();
                    // Each folder is summarised once, however many of its images the cursor
                    // returns.
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);

                        // 初始化目录的信息

                        DirInfo dir = new DirInfo();
                        dir.setPath(dirPath);
                        dir.setFirstImage(path);

                        // The per-folder count comes from listing the folder on disk with the name
                        // filter, so it can differ from the number of media-store rows pointing
                        // into it.
                        List<PictureItem> mylist = listPictures(parentFile);
                        // Null means the folder could not be listed; its path is already in the
                        // set, so it is not tried again.
                        if (mylist == null) {
                            continue;
                        }
                        int picSize = mylist.size();
                        imageCount += picSize;
                        dir.setCount(picSize);

                        dirs.add(dir);

                    }
                }
                mCursor.close();
                mCursor.close();

                // Sorts newest first by the formatted date strings, on the worker thread, before
                // the handler reads the list.
                Collections.sort(pictures, new DateComparator());
                // Hands off to the handler so the adapter and popup are built on its looper's
                // thread.
                handler.sendEmptyMessage(0x110);

            }
        }).start();
    }

    // 是否是图片文件
    private boolean isImageFile(String path) {
        // Case-sensitive suffix test: "IMG.JPG" is rejected while "a.jpeg" passes.
        boolean result = path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg");
        return result;
    }

    /**
     * 列出目录下的jpg或png图片
     */
    private List<PictureItem> listPictures(File mFolder) {

        if (imageFilter == null) {
            imageFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (isImageFile(filename)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            };
        }

        // Returns matching file names, not paths; null when the folder cannot be read, which
        // callers check.
        String[] allFileNames = mFolder.list(imageFilter);
        if (allFileNames == null) {
            return null;
        }
        List<PictureItem> mlist = new ArrayList<PictureItem>();

        for (String fileName : allFileNames) {
            // Folder items get no date, so they are not passed to DateComparator.
            PictureItem item = new PictureItem(fileName, null);
            mlist.add(item);
        }
        return mlist;
    }


    /**
     * Default used only when the activity has no intent; createContentView otherwise overwrites
     * it.
     */
    int limit = 1;
    /**
     * Keys are adapter positions and true means selected. Deselected entries stay with false, so
     * counts must check the value.
     */
    public HashMap<Integer, Boolean> selectedMap = new HashMap<>();


    /**
     * Counts true entries only: {1:true, 4:false, 7:true} gives 2.
     */
    public int getSelectedCount() {
        int result = 0;
        for (Map.Entry<Integer, Boolean> entry : selectedMap.entrySet()) {
            if (entry.getValue()) {
                result++;
            }
        }
        return result;
    }


    /**
     * 时间比较器
     *
     */
    public class DateComparator implements Comparator {

        public int compare(Object a, Object b) {
            return compareByDate((PictureItem) a, (PictureItem) b);
        }

        public int compareByDate(PictureItem a, PictureItem b) {
            // Compares b against a for descending order. The pattern zero-pads every field and
            // runs from year down to second, so string order matches time order.
            return b.getDate().compareTo(a.getDate());
        }

    }

    public static String formatDate(long indate) {
        // Besides formatting, each call changes the process-wide default time zone, which affects
        // every later use of the default zone.
        System.setProperty("user.timezone", "Asia/Shanghai");
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        TimeZone.setDefault(tz);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH-mm-ss");
        // Input is seconds since the epoch; multiplying by 1000L in long arithmetic gives
        // milliseconds, e.g. 1700 becomes 1,700,000.
        String date = format.format(new Date(indate * 1000L));
        return date;
    }


    /**
     * 图片数据
     *
     */
    public class PictureItem {
        /**
         * 文件名/或者文件路径
         */
        private String path;
        /**
         * 文件的添加时间
         */
        private String date;

        public PictureItem(String path, String date) {
            this.path = path;
            this.date = date;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }


    /**
     * Renders thumbnails, records taps in the fragment's selectedMap and builds file URIs;
     * imageDir decides whether item paths are already URIs (null) or names inside that folder.
     */
    public class PictureAdapter extends BaseListAdapter<PictureItem> {


        private String imageDir;

        public PictureAdapter(Context mContext, List<PictureItem> mDatas,
                                  int itemLayoutId, String imageDir) {
            super(mContext, mDatas, itemLayoutId);
            this.imageDir = imageDir;
        }

        /**
         * Adds one URI per selected position; getItem(index) relies on the keys being positions in
         * this adapter's current list.
         */
        public void collectSelected(Vector<String> vPicPath) {

            for (Map.Entry<Integer, Boolean> entry : selectedMap.entrySet()) {
                Integer index = entry.getKey();
                if (entry.getValue()) {
                    vPicPath.add(toFileUri(getItem(index).getPath()));
                }
            }
        }

        void setImageResource2(ViewHolder helper, int viewId, int resId) {
            ImageView view = (ImageView) helper.getView(viewId);
            view.setImageResource(resId);
        }

        /**
         * Options are built once per adapter: no memory cache, RGB_565 at 2 bytes per pixel
         * instead of 4, and integer-factor subsampling to cut decode memory.
         */
        void loadImage(ViewHolder helper, int viewId, String uri) {
            ImageView view = (ImageView) helper.getView(viewId);
            if (options == null) {
                options = new DisplayImageOptions.Builder()
                        .cacheInMemory(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .build();
            }
            ImageLoader.getInstance().displayImage(uri, view, options);
        }

        DisplayImageOptions options = null;

        View.OnClickListener clickListener = null;

        /**
         * One shared listener for all cells, created on first use; it finds the cell from the
         * clicked image's parent view instead of capturing a position, so it stays correct when
         * views are reused.
         */
        View.OnClickListener getClickListener() {
            if (clickListener == null) {
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        View itemView = (View)v.getParent();

                        ViewHolder helper = ViewHolder.fromView(itemView);
                        int position = helper.getPosition();
                        if (isSelected(position)) {
                            setItemSelected(helper, false);
                        } else {
                            // 选择开启的情况
                            setItemSelected(helper, true);
                        }

                        // Retitles the dialog so the counter reflects the new selection.
                        PictureSelectFragment.this.updateTitle();
                    }
                };
            }
            return clickListener;
        }

        boolean isSelected(int position) {
            Boolean ok = selectedMap.get(position);
            // Positions never tapped have no entry and count as unselected.
            if (ok == null) {
                return false;
            }
            return ok;
        }

        void setItemSelected(ViewHolder helper, boolean ok) {
            int position = helper.getPosition();
            ImageView itemImage = (ImageView) helper.getView(R.id.id_item_image);
            ImageView imageView = (ImageView) helper.getView(R.id.id_item_select);

            if (!ok) {
                // Only an existing entry is set to false, so binding an untouched cell adds no
                // keys to the map.
                if (selectedMap.get(position) != null) {
                    selectedMap.put(position, false);
                }
                imageView.setImageResource(R.drawable.picture_unselected);
                itemImage.setColorFilter(null);
            } else {
                selectedMap.put(position, true);
                imageView.setImageResource(R.drawable.pictures_selected);
                // Selected thumbnails get a translucent dark tint; deselecting removes the filter.
                itemImage.setColorFilter(Color.parseColor("#77000000"));
            }
        }

        @Override
        public void bindView(int position, ViewHolder helper, PictureItem item) {

            final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
            final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

            // Position 0 is the camera cell only while showCamera is true; after a folder is
            // chosen it is an ordinary picture.
            if (position == 0 && showCamera) {
                setImageResource2(helper, R.id.id_item_image, R.drawable.photograph);

                mSelect.setVisibility(View.GONE);

                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera result comes back through onActivityResult with
                        // SnapshotFragment.REQUEST_SNAPSHOT.
                        SnapshotFragment.startCamera(PictureSelectFragment.this);
                    }
                });
            } else {
                // Images are reset first because views are reused, so a recycled cell does not
                // show the previous thumbnail while the new one loads.
                setImageResource2(helper, R.id.id_item_image, R.drawable.pictures_no);
                setImageResource2(helper, R.id.id_item_select, R.drawable.picture_unselected);
                loadImage(helper, R.id.id_item_image, toFileUri(item.getPath()));

                // Reapplies the stored selection state to this reused view.
                setItemSelected(helper, isSelected(helper.getPosition()));
                mImageView.setColorFilter(null);

                // 设置点击图片的监听器
                mImageView.setOnClickListener(getClickListener());
            }
        }

        private String toFileUri(String path) {
            if (imageDir == null) {
                return path;

            }
            return "file://" + imageDir + "/" + path;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean ok = resultCode == Activity.RESULT_OK;
        // Only the camera request is handled; other request codes are ignored.
        switch (requestCode) {
            case SnapshotFragment.REQUEST_SNAPSHOT: {
                handleSnapshotResult(ok);
            }
            break;
        }
    }

    private void handleSnapshotResult(boolean ok) {
        // The camera wrote to SnapshotFragment's temp file; it is checked only on an OK result,
        // and a cancelled result does nothing.
        String path = SnapshotFragment.getTempFile();
        final File out = new File(path);
        boolean hasFile = out.exists();

        if (ok) {
            if (!hasFile) {
                ToastUtils.showToast(this.getActivity(), "截图失败了");
                return;
            }

            // 拍摄的截图文件名字改一下
           String finalPath = SnapshotFragment.makeSnapFileName("telralor");
           // Moves the capture to a generated final name, and that path, not the temp one, is
           // returned.
           out.renameTo(new File(finalPath));

            // A camera pick returns exactly one URI, with no limit check and no ";" separator.
            String uri = "file://" + finalPath;

            Intent intent = new Intent();
            intent.putExtra(SELECT_PIC_KEY, uri);
            this.getActivity().setResult(Activity.RESULT_OK, intent);

            this.getActivity().finish();
        }
    }
}
