/*
 * A popup that lists image folders, one row per DirInfo showing its first image, name and count,
 * and reports the tapped folder to an OnDirSelectListener. It builds on BasePopupWindow, passing
 * the folder list up so that the inherited items and context back the adapter. initView must run
 * before initListeners, because initListeners uses the dirList that initView assigns.
 */
package com.telralor.game.ui.main.snapshot;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.common.adapter.BaseListAdapter;
import com.telralor.game.ui.common.adapter.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 选择图片文件夹的弹窗: 每行显示文件夹的第一张图片, 名字和图片数
 */
public class DirPopupWindow extends BasePopupWindow<DirInfo> {

    public interface OnDirSelectListener {
        void onDirSelected(DirInfo dir);
    }

    private ListView dirList;
    private OnDirSelectListener dirSelectListener;

    public DirPopupWindow(int width, int height, List<DirInfo> dirs, View contentView) {
        super(contentView, width, height, true, dirs);
    }

    public void setOnDirSelectedListener(OnDirSelectListener listener) {
        dirSelectListener = listener;
    }

    @Override
    public void initView() {
        dirList = (ListView) findViewById(R.id.id_list_dir);
        dirList.setAdapter(new BaseListAdapter<DirInfo>(context, items, R.layout.pic_list_dir_item) {
            @Override
            public void bindView(int pos, ViewHolder holder, DirInfo item) {
                holder.setText2(R.id.id_dir_item_name, item.getName());
                holder.setText2(R.id.id_dir_item_count, item.getCount() + "张");
                ImageLoader.getInstance().displayImage("file://" + item.getFirstImage(),
                        (ImageView) holder.getView(R.id.id_dir_item_image));
            }
        });
    }

    @Override
    protected void setExtras(Object... extras) {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        dirList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until a listener is set. The position indexes items directly,
                // since the adapter has one row per item.
                if (dirSelectListener != null) {
                    dirSelectListener.onDirSelected(items.get(position));
                }
            }
        });
    }
}
