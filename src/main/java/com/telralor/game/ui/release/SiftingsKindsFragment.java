/*
 * Shows a filter screen with four three-column button grids for channel, price, metal and grade,
 * and returns the chosen names to the calling activity. Each price, metal and grade pick is saved
 * in AppCache as its position under "selected1", "selected2" and "selected3". Those saved
 * positions are read twice: when the fragment is constructed, to seed the selected names, and on
 * every bind, to decide which button is highlighted. Confirm puts the three names into a result
 * Intent under the public keys and finishes the activity; cancel finishes it without setting a
 * result.
 */
package com.telralor.game.ui.release;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telralor.game.AppCache;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.NumberUtils;

import java.util.Arrays;

public class SiftingsKindsFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Keys are the simple class name with a digit appended, for example "SiftingsKindsFragment1"
     * for price. Callers use them to read the result Intent extras.
     */
    public static String priceKey = SiftingsKindsFragment.class.getSimpleName() + 1;
    public static String metalKey = SiftingsKindsFragment.class.getSimpleName() + 2;
    public static String gradeKey = SiftingsKindsFragment.class.getSimpleName() + 3;

    private View rootView;
    private String[] channelNames = {"公共频道"};
    private String[] priceNames = {"不限", "1-50元", "51-100元", "101-300元", "301-500元", "500元以上"};
    /**
     * Both the metal and the grade grids use this same array.
     */
    private String[] metalNames = {"不限", "青铜", "白银", "黄金", "铂金", "钻石", "星耀", "王者"};
    /**
     * Field initializers run at construction, so a position cached by an earlier visit is turned
     * back into its name before any view exists.
     */
    private String selectedPrice = cachedName("selected1", priceNames, "不限");
    private String selectedMetal = cachedName("selected2", metalNames, "不限");
    private String selectedGrade = cachedName("selected3", metalNames, "不限");

    /**
     * Turns a cached position string into an entry of names. A missing key, or a position outside
     * 0..length-1, gives def. For example, "3" with metalNames gives metalNames[3], while "9"
     * gives def because metalNames has only 8 entries.
     */
    private String cachedName(String key, String[] names, String def) {
        String sPos = AppCache.get(key);
        if (sPos == null) return def;
        int pos = NumberUtils.parseInt(sPos);
        return pos >= 0 && pos < names.length ? names[pos] : def;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_siftings_kinds, container, false);
        showLoadingDialog();
        initRecyclerViews();
        return rootView;
    }

    /**
     * Shows a new non-cancelable loading dialog each time it is called; it is a local variable, so
     * no field refers to it afterwards.
     */
    private void showLoadingDialog() {
        LoadingDialog progressDialog = new LoadingDialog(getActivity());
        progressDialog.setTitle("");
        progressDialog.show();
        // With setCancelable(false), the back key does not dismiss the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setCancelable(false);
    }

    private void initRecyclerViews() {
        Button mBtCancle = (Button) rootView.findViewById(R.id.bt_cancel);
        Button mBtConfirm = (Button) rootView.findViewById(R.id.bt_confirm);
        mBtCancle.setOnClickListener(this);
        mBtConfirm.setOnClickListener(this);

        RecyclerView mRVList0 = (RecyclerView) rootView.findViewById(R.id.mRVList0);
        RecyclerView mRVList1 = (RecyclerView) rootView.findViewById(R.id.mRVList1);
        RecyclerView mRVList2 = (RecyclerView) rootView.findViewById(R.id.mRVList2);
        RecyclerView mRVList3 = (RecyclerView) rootView.findViewById(R.id.mRVList3);
        ChannelAdapter defaultSelectAdapter0 = new ChannelAdapter(R.layout.list_item_swift_kinds, channelNames);
        PriceAdapter optionSelectAdapter1 = new PriceAdapter(R.layout.list_item_swift_kinds, priceNames);
        MetalAdapter optionSelectAdapter2 = new MetalAdapter(R.layout.list_item_swift_kinds, metalNames);
        GradeAdapter optionSelectAdapter3 = new GradeAdapter(R.layout.list_item_swift_kinds, metalNames);
        // Each grid has 3 columns, a fixed size, and nested scrolling turned off.
        mRVList0.setHasFixedSize(true);
        mRVList1.setHasFixedSize(true);
        mRVList2.setHasFixedSize(true);
        mRVList3.setHasFixedSize(true);
        mRVList0.setNestedScrollingEnabled(false);
        mRVList1.setNestedScrollingEnabled(false);
        mRVList2.setNestedScrollingEnabled(false);
        mRVList3.setNestedScrollingEnabled(false);
        mRVList0.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRVList1.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRVList2.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRVList3.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRVList0.setAdapter(defaultSelectAdapter0);
        mRVList1.setAdapter(optionSelectAdapter1);
        mRVList2.setAdapter(optionSelectAdapter2);
        mRVList3.setAdapter(optionSelectAdapter3);

        // The channel grid has only one entry and only highlights it; nothing is stored or
        // returned for it.
        defaultSelectAdapter0.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                defaultSelectAdapter0.setSelectedPosition(position);
            }
        });

        optionSelectAdapter1.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // setSelectedPosition calls notifyDataSetChanged, but RecyclerView rebinds on a
                // later layout pass. By then the AppCache.put below has run, so convert reads the
                // new position.
                optionSelectAdapter1.setSelectedPosition(position);
                selectedPrice = priceNames[position];
                // The position is stored as a decimal string, which is the form that cachedName
                // and convert parse back.
                AppCache.put("selected1", position + "", -1L);
            }
        });

        optionSelectAdapter2.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                optionSelectAdapter2.setSelectedPosition(position);
                selectedMetal = metalNames[position];
                AppCache.put("selected2", position + "", -1L);
            }
        });

        optionSelectAdapter3.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                optionSelectAdapter3.setSelectedPosition(position);
                selectedGrade = metalNames[position];
                AppCache.put("selected3", position + "", -1L);
            }
        });
    }

    @Override
    public void refresh(int flag) {
        showLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                getActivity().finish();
                break;
            case R.id.bt_confirm:
                Intent intentdata = new Intent();
                intentdata.putExtra(priceKey, selectedPrice);
                intentdata.putExtra(metalKey, selectedMetal);
                intentdata.putExtra(gradeKey, selectedGrade);
                getActivity().setResult(Activity.RESULT_OK, intentdata);
                getActivity().finish();
                break;
        }
    }

    /**
     * Highlights the bound row when no pick exists yet (selectedPosition -1) and position is 0.
     * After setSelectedPosition, only the picked row is highlighted and every other row, including
     * row 0, is turned gray.
     */
    class OptionSelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private int selectedPosition = -1;

        private OptionSelectAdapter(@LayoutRes int layoutResId, @Nullable String[] data) {
            super(layoutResId, Arrays.asList(data));
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            int position = helper.getLayoutPosition();
            TextView btn = (TextView) helper.getView(R.id.tv_selectRechart);
            helper.setText(R.id.tv_selectRechart, item);
            if (position == 0) {
                btn.setBackgroundResource(R.drawable.circle_shape_new_green);
                btn.setTextColor(-1);
            }
            if (selectedPosition == -1)
                return;
            if (selectedPosition == position) {
                btn.setBackgroundResource(R.drawable.circle_shape_new_green);
                btn.setTextColor(-1);
            } else {
                btn.setBackgroundResource(R.drawable.circle_shape_new_gray);
                btn.setTextColor(-14540254);
            }
        }

        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the same highlighting rules as OptionSelectAdapter: row 0 is highlighted until a
     * position is set, and afterwards only the set position is.
     */
    class DefaultSelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private int selectedPosition = -1;

        private DefaultSelectAdapter(@LayoutRes int layoutResId, @Nullable String[] data) {
            super(layoutResId, Arrays.asList(data));
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            int position = helper.getLayoutPosition();
            TextView btn = (TextView) helper.getView(R.id.tv_selectRechart);
            helper.setText(R.id.tv_selectRechart, item);
            if (position == 0) {
                btn.setBackgroundResource(R.drawable.circle_shape_new_green);
                btn.setTextColor(-1);
            }
            if (selectedPosition == -1)
                return;
            if (selectedPosition == position) {
                btn.setBackgroundResource(R.drawable.circle_shape_new_green);
                btn.setTextColor(-1);
            } else {
                btn.setBackgroundResource(R.drawable.circle_shape_new_gray);
                btn.setTextColor(-14540254);
            }
        }

        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Takes the highlight from the position cached under "selected1", not from selectedPosition.
     * With no cached value, or a cached -1, convert leaves the button styled as the layout defines
     * it.
     */
    class PriceAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private int selectedPosition = -1;

        private PriceAdapter(@LayoutRes int layoutResId, @Nullable String[] data) {
            super(layoutResId, Arrays.asList(data));
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {

            int position = helper.getLayoutPosition();
            TextView btn = (TextView) helper.getView(R.id.tv_selectRechart);
            helper.setText(R.id.tv_selectRechart, item);
            // The cache is read on each bind, so a click anywhere in the grid restyles every
            // visible row after notifyDataSetChanged.
            String sPos = AppCache.get("selected1");
            if (sPos != null) {
                int pos = NumberUtils.parseInt(sPos);
                if (pos != -1) {
                    // For example, with a cached "2", row 2 is marked selected with the green
                    // background and all other rows are marked unselected with the gray
                    // background.
                    if (pos == position) {
                        btn.setSelected(true);
                        btn.setBackgroundResource(R.drawable.circle_shape_new_green);
                        btn.setTextColor(-1);
                    } else {
                        btn.setSelected(false);
                        btn.setBackgroundResource(R.drawable.circle_shape_new_gray);
                        btn.setTextColor(-14540254);
                    }
                }
            }
        }

        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Same as PriceAdapter but keyed on "selected2", and row 0 is painted green first as the
     * default choice.
     */
    class MetalAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private int selectedPosition = -1;

        private MetalAdapter(@LayoutRes int layoutResId, @Nullable String[] data) {
            super(layoutResId, Arrays.asList(data));
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            int position = helper.getLayoutPosition();
            TextView btn = (TextView) helper.getView(R.id.tv_selectRechart);
            helper.setText(R.id.tv_selectRechart, item);
            if (position == 0) {
                btn.setBackgroundResource(R.drawable.circle_shape_new_green);
                btn.setTextColor(-1);
            }
            // A cached position replaces the row 0 default. For example, with "3", row 0 is
            // painted green and then gray, while row 3 ends up green.
            String sPos = AppCache.get("selected2");
            if (sPos != null) {
                int pos = NumberUtils.parseInt(sPos);
                if (pos != -1) {
                    if (pos == position) {
                        btn.setSelected(true);
                        btn.setBackgroundResource(R.drawable.circle_shape_new_green);
                        btn.setTextColor(-1);
                    } else {
                        btn.setSelected(false);
                        btn.setBackgroundResource(R.drawable.circle_shape_new_gray);
                        btn.setTextColor(-14540254);
                    }
                }
            }
        }

        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Same as MetalAdapter but keyed on "selected3", which holds the grade position within
     * metalNames.
     */
    class GradeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private int selectedPosition = -1;

        private GradeAdapter(@LayoutRes int layoutResId, @Nullable String[] data) {
            super(layoutResId, Arrays.asList(data));
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            int position = helper.getLayoutPosition();
            TextView btn = (TextView) helper.getView(R.id.tv_selectRechart);
            helper.setText(R.id.tv_selectRechart, item);
            if (position == 0) {
                btn.setBackgroundResource(R.drawable.circle_shape_new_green);
                btn.setTextColor(-1);
            }
            // The cached grade position overrides the row 0 default exactly as the metal position
            // does above.
            String sPos = AppCache.get("selected3");
            if (sPos != null) {
                int pos = NumberUtils.parseInt(sPos);
                if (pos != -1) {
                    if (pos == position) {
                        btn.setSelected(true);
                        btn.setBackgroundResource(R.drawable.circle_shape_new_green);
                        btn.setTextColor(-1);
                    } else {
                        btn.setSelected(false);
                        btn.setBackgroundResource(R.drawable.circle_shape_new_gray);
                        btn.setTextColor(-14540254);
                    }
                }
            }
        }

        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Used for the single-entry channel grid. Row 0 is green until a position is set, and
     * afterwards only the set position stays green.
     */
    class ChannelAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private int selectedPosition = -1;

        private ChannelAdapter(@LayoutRes int layoutResId, @Nullable String[] data) {
            super(layoutResId, Arrays.asList(data));
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            int position = helper.getLayoutPosition();
            TextView btn = (TextView) helper.getView(R.id.tv_selectRechart);
            helper.setText(R.id.tv_selectRechart, item);
            if (position == 0) {
                btn.setBackgroundResource(R.drawable.circle_shape_new_green);
                btn.setTextColor(-1);
            }
            // A selectedPosition of -1 means nothing has been clicked yet, so only the row 0
            // styling above applies.
            if (selectedPosition == -1)
                return;
            if (selectedPosition == position) {
                btn.setBackgroundResource(R.drawable.circle_shape_new_green);
                btn.setTextColor(-1);
            } else {
                btn.setBackgroundResource(R.drawable.circle_shape_new_gray);
                btn.setTextColor(-14540254);
            }
        }

        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }
}
