/*
 * Lets the user review picture paths or URIs, add more from PictureSelectFragment up to
 * maxPictureCount, remove any, and hand the final list to a PictureSelectionCallback.
 * PictureAdapter is built over the same pictures list, so the picker result and each row's delete
 * control both change that one list and then refresh the grid. setPictureUrls refills the list in
 * place without notifying the adapter, so its contents appear once the grid is next built or
 * refreshed. Confirming delivers an array copy to the callback only when the callback reports
 * itself active, then leaves through the activity's back action.
 */
package com.telralor.game.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.adapter.BaseListAdapter;
import com.telralor.game.ui.common.adapter.ViewHolder;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 编辑已选图片: 显示已有图片, 从相册添加, 删除, 确定后通过回调返回
 */
public class EditSelectPictureFragment extends FragmentRoot {

    /**
     * The confirm button checks isActive first, so onPicturesSelected is only called on a receiver
     * that says it can still take the result.
     */
    public interface PictureSelectionCallback {
        boolean isActive();

        void onPicturesSelected(String[] uris);
    }

    private View rootView;
    /**
     * Defaults to one picture; pickPictures uses it both to work out the free slots passed to the
     * picker and to cap how many returned paths are added.
     */
    private int maxPictureCount = 1;
    /**
     * Changed in place by setPictureUrls, the picker result and the delete control; the last two
     * follow each change with notifyDataSetChanged.
     */
    private List<String> pictures = new ArrayList<String>();
    private PictureSelectionCallback callback;
    private PictureAdapter adapter;

    public void setMaxPictureCount(int count) {
        this.maxPictureCount = count;
    }

    /**
     * A null array throws from Arrays.asList rather than clearing the list.
     */
    public void setPictureUrls(String[] urls) {
        pictures.clear();
        pictures.addAll(Arrays.asList(urls));
    }

    public void setSelectionCallback(PictureSelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_select_picture, container, false);
        showTitle();

        GridView grid = (GridView) rootView.findViewById(R.id.edit_pic_grid);
        adapter = new PictureAdapter(getActivity());
        grid.setAdapter(adapter);

        Button addButton = (Button) rootView.findViewById(R.id.edit_pic_add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPictures();
            }
        });

        Button okButton = (Button) rootView.findViewById(R.id.edit_pic_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && callback.isActive()) {
                    // toArray with a presized array gives the receiver its own array, so later
                    // edits to pictures don't reach it.
                    callback.onPicturesSelected(pictures.toArray(new String[pictures.size()]));
                }
                // Leaves the screen whether or not the callback was delivered.
                getActivity().onBackPressed();
            }
        });
        return rootView;
    }

    /**
     * The title bar is part of the host activity's layout, so it is set again on every refresh.
     */
    private void showTitle() {
        LoadingDialog title = new LoadingDialog(getActivity());
        title.setTitle("选择图片");
        title.show();
    }

    @Override
    public void refresh(int mode) {
        showTitle();
    }

    private void pickPictures() {
        // Free slots: for example, max 9 with 4 already chosen gives 5. At 0 or below the picker
        // is not opened, and a toast names the maximum.
        int limit = maxPictureCount - pictures.size();
        if (limit <= 0) {
            ToastUtils.showToast(getActivity(), "最多选择" + maxPictureCount + "张图片");
            return;
        }

        // Registered before the picker is launched. It clears itself on the first result it
        // receives, so a later result is not handled here again.
        setResultListener(new ResultListener() {
            @Override
            public boolean onResult(int requestCode, int resultCode, Intent data) {
                setResultListener(null);
                if (requestCode == PictureSelectFragment.REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null) {
                    String paths = data.getStringExtra(PictureSelectFragment.SELECT_PIC_KEY);
                    if (paths != null && paths.length() > 0) {
                        // The picker returns one string of paths joined by ';'. Empty pieces are
                        // skipped, and adding stops at maxPictureCount even if more come back. For
                        // example, 2 free slots and "a;;b;c" add a and b.
                        for (String path : paths.split(";")) {
                            if (path.length() > 0 && pictures.size() < maxPictureCount) {
                                pictures.add(path);
                            }
                        }
                    }
                    // The grid is refreshed only for a matching OK result that carries data.
                    adapter.notifyDataSetChanged();
                }
                // Reports every result as handled, whatever its request code.
                return true;
            }
        });

        Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
        intent.putExtra(PictureSelectFragment.SELECT_PIC_LIMIT_KEY, limit);
        startActivityForResult(intent, PictureSelectFragment.REQUEST_PICK);
    }

    private class PictureAdapter extends BaseListAdapter<String> {
        PictureAdapter(Context context) {
            // Passes the outer pictures list, so edits to it show in the grid after
            // notifyDataSetChanged.
            super(context, pictures, R.layout.edit_select_picture_item);
        }

        @Override
        public void bindView(final int position, ViewHolder holder, String uri) {
            ImageView image = holder.getView(R.id.edit_pic_image);
            ImageLoader2.displayImage(uri.startsWith("/") ? "file://" + uri : uri, image, true);
            holder.getView(R.id.edit_pic_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item at the position bound when this row was drawn, then redraws
                    // the grid.
                    pictures.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
