/*
 * Fetches the list of banks from get_bank_list and shows each one as a row with a name, a logo and
 * a checkbox. The load callback parses each JSON item into a BankCard and appends it to banks,
 * which the adapter reads directly. Tapping a row records its index, passes that BankCard to the
 * parent AddBankcardFragment through setSelectedBank and goes back. setAddBankcardFragment must be
 * called before any row is tapped, because the click handler uses parentFragment without a check.
 */
package com.telralor.game.ui.user.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.ImageLoader2;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.BankCardList.BankCard;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllbanksFragment extends FragmentRoot {

    private ListView listView;

    AddBankcardFragment parentFragment;

    /**
     * Shared by the load callback, which appends to it, and the adapter, which reads it by
     * position; nothing here clears it.
     */
    ArrayList<BankCard> banks = new ArrayList<>();
    private BankAdapter adapter;
    /**
     * Row whose checkbox is shown checked; as an int field it starts at 0, so the first row is
     * checked until a row is tapped.
     */
    public int selectedIndex;

    @Override
    protected View createContentView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_allbanks, null);
        initViews(view);
        this.showWaitDialog();
        // Loading starts only after initViews, because the callback notifies the adapter created
        // there.
        this.loadBankList();
        return view;
    }

    public void loadBankList() {
        String url = String.format("%s/bank/get_bank_list", HttpRequest.baseUrl);
        HttpRequest req = new HttpRequest(url, 1);
        req.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object obj, String html, JSONObject data, boolean success) {
                if (success) {
                    try {
                        // A missing items key throws JSONException, which is caught; an empty
                        // array leaves the list unchanged.
                        JSONArray items = (JSONArray) data.get("items");
                        if (items != null && 0 < items.length()) {

                            int size = items.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject item = items.getJSONObject(i);
                                BankCard bankList = new BankCard();
                                bankList.parse(item);
                                AllbanksFragment.this.banks.add(bankList);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after the loop even when parsing stopped partway, so rows parsed before
                    // the error are still shown; a failed request changes nothing.
                    AllbanksFragment.this.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean isValid() {
                return AllbanksFragment.this.isActive();
            }
        });
    }

    private void showWaitDialog() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setTitle("");
        loadingDialog.show();
        loadingDialog.setCancelable(false);
    }

    private void initViews(View view) {
        this.listView = (ListView) view.findViewById(R.id.listV_allbanks_show);
        this.adapter = new BankAdapter();
        this.listView.setAdapter(this.adapter);
    }

    public void setAddBankcardFragment(AddBankcardFragment addBankcardFragment) {
        this.parentFragment = addBankcardFragment;
    }

    @Override
    public void refresh(int version) {
        this.showWaitDialog();
    }

    //--------------------------ListView适配器-------------------------//

    public class ViewHolder {
        public TextView nameText;
        public CheckBox checkBox;
        public ImageView logoImage;
    }

    class BankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holderView;
            // A new row view is inflated only when none is recycled; its ViewHolder is stored as
            // the tag so a reused row skips the findViewById lookups.
            if (convertView == null) {
                convertView = AllbanksFragment.this.getActivity().getLayoutInflater().inflate(R.layout.list_allbanks_item, null);
                holderView = new ViewHolder();
                holderView.nameText = (TextView) convertView.findViewById(R.id.tv_allbanks_banks);
                holderView.checkBox = (CheckBox) convertView.findViewById(R.id.cb_allbanks_cb);
                holderView.logoImage = (ImageView) convertView.findViewById(R.id.img_allbanks_imgshow);
                convertView.setTag(holderView);
            } else {
                holderView = (ViewHolder) convertView.getTag();
            }

            String bankName = banks.get(position).bankName;
            holderView.nameText.setText(bankName);
            String logo = banks.get(position).bankImg;
            if (logo != null && 0 < logo.length()) {

                // The URL is the image base, then "/image", then the logo path as given, so a logo
                // of "/a.png" becomes base + "/image/a.png".
                String img_url = HttpRequest.imageBaseUrl + "/image" + logo;
                ImageLoader2.displayImage(img_url, holderView.logoImage, true);
            } else {
                // Setting the fallback icon is needed because a recycled row would otherwise keep
                // the previous bank's logo.
                holderView.logoImage.setImageResource(R.drawable.ic_launcher);
            }

            // Each getView call replaces the list's single click listener; the listener uses the
            // position passed to onItemClick, not the getView position it was created under.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AllbanksFragment.this.selectedIndex = position;
                    adapter.notifyDataSetChanged();
                    // The parent only stores this bank; it copies it into its form when it is
                    // refreshed with version 0.
                    parentFragment.setSelectedBank(banks.get(selectedIndex));
                    getActivity().onBackPressed();
                }
            });

            // Both branches are needed because a recycled row's checkbox keeps its old state.
            if (selectedIndex == position) {
                holderView.checkBox.setChecked(true);
            } else {
                holderView.checkBox.setChecked(false);
            }

            return convertView;
        }
    }
}
