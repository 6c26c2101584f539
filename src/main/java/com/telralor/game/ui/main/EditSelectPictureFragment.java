package com.telralor.game.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.view.LoadingImageView;
import com.telralor.game.ui.main.snapshot.PictureSelectFragment;

import java.util.ArrayList;

/**
 * 编辑已选图片: 显示已有图片, 点图片预览, 点角标删除, 从相册或相机添加 (PictureSelectFragment), 确定后回调选择结果
 */
public class EditSelectPictureFragment extends FragmentRoot {

    public interface PictureSelectionCallback {
        boolean isActive();

        void onPicturesSelected(String[] uris);
    }

    View rootView;
    GridView gridView;
    PictureAdapter adapter;

    int maxPictureCount = 1;
    ArrayList<String> pictureUrls = new ArrayList<String>();
    PictureSelectionCallback selectionCallback;

    public void setMaxPictureCount(int count) {
        this.maxPictureCount = count;
    }

    public void setPictureUrls(String[] urls) {
        pictureUrls.clear();
        for (String url : urls) {
            pictureUrls.add(url);
        }
    }

    public void setSelectionCallback(PictureSelectionCallback callback) {
        this.selectionCallback = callback;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.edit_select_picture, container, false);
        updateTitle();

        gridView = (GridView) rootView.findViewById(R.id.edit_pic_grid);
        adapter = new PictureAdapter();
        gridView.setAdapter(adapter);

        rootView.findViewById(R.id.edit_pic_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPictures();
            }
        });
        rootView.findViewById(R.id.edit_pic_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPictures();
            }
        });
        return rootView;
    }

    @Override
    public void refresh(int flag) {
        updateTitle();
    }

    void updateTitle() {
        LoadingDialog titleBar = new LoadingDialog(getActivity());
        titleBar.setTitle(String.format("已选择%d/最多%d张图片", pictureUrls.size(), maxPictureCount));
        titleBar.show();
        titleBar.setCancelable(true);
        titleBar.showRightButton(false);
    }

    void addPictures() {
        int left = maxPictureCount - pictureUrls.size();
        if (left <= 0) {
            ToastUtils.showToast(getActivity(), "最多选择" + maxPictureCount + "张图片");
            return;
        }
        Intent intent = CommonFragmentActivity.createIntent(getActivity(), PictureSelectFragment.class.getName());
        intent.putExtra(PictureSelectFragment.SELECT_PIC_LIMIT_KEY, left);
        startActivityForResult(intent, PictureSelectFragment.REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PictureSelectFragment.REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null) {
            String paths = data.getStringExtra(PictureSelectFragment.SELECT_PIC_KEY);
            if (paths != null && paths.length() > 0) {
                for (String path : paths.split(";")) {
                    pictureUrls.add(path);
                }
            }
            adapter.notifyDataSetChanged();
            updateTitle();
        }
    }

    void submitPictures() {
        if (selectionCallback != null && selectionCallback.isActive()) {
            selectionCallback.onPicturesSelected(pictureUrls.toArray(new String[pictureUrls.size()]));
        }
        getActivity().onBackPressed();
    }

    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pictureUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return pictureUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pic_select_grid_item, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.id_item_image);
            ImageView delete = (ImageView) convertView.findViewById(R.id.id_item_select);
            String url = pictureUrls.get(position);
            ImageLoader2.displayImage(url.startsWith("/") ? "file://" + url : url, image, false);
            delete.setImageResource(R.drawable.pictures_selected);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadingImageView.showImages(EditSelectPictureFragment.this,
                            pictureUrls.toArray(new String[pictureUrls.size()]), position, false);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pictureUrls.remove(position);
                    notifyDataSetChanged();
                    updateTitle();
                }
            });
            return convertView;
        }
    }
}
