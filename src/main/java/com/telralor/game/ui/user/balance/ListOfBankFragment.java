/*
 * Loads the user's bank cards through BankCardList and lists each bank name with its masked card
 * number. Tapping a card hands it to the WithdrawMoneyFragment that was set beforehand, then goes
 * back. The add button opens AddBankcardFragment, and a refresh with mode 0 loads the list again.
 * The adapter reads cardList.getCards() on every call, so updateViews only has to notify it.
 */
package com.telralor.game.ui.user.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.master.account.BankCardList;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.util.FragmentNavigator;

/**
 * 我的银行卡: 选择提现到的银行卡, 或添加新的银行卡
 */
public class ListOfBankFragment extends FragmentRoot {

    private View rootView;
    private ListView listView;
    private BankAdapter adapter;
    private BankCardList cardList;
    private WithdrawMoneyFragment withdrawFragment;

    /**
     * Must be called before a card is tapped, since the item click uses withdrawFragment without a
     * null check.
     */
    public void setWithdrawFragment(WithdrawMoneyFragment withdrawFragment) {
        this.withdrawFragment = withdrawFragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_of_bank, container, false);
        setupTitleBar();

        cardList = new BankCardList(getContext(), new BankCardList.BankCardListener() {
            @Override
            public void onResult(boolean result) {
                // The views update only when hideLoading() returns true.
                if (hideLoading()) {
                    updateViews();
                }
            }
        });

        listView = (ListView) rootView.findViewById(R.id.bank_list_lv);
        adapter = new BankAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes getCards() directly. This works because the adapter shows that
                // same list in the same order.
                withdrawFragment.setSelectedAccount(cardList.getCards().get(position));
                getActivity().onBackPressed();
            }
        });

        rootView.findViewById(R.id.btn_add_bankcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with 0, the mode value that refresh checks before reloading.
                FragmentNavigator.showFragment(ListOfBankFragment.this, new AddBankcardFragment(), 0, false);
            }
        });

        loadCards();
        return rootView;
    }

    private void setupTitleBar() {
        LoadingDialog loading = new LoadingDialog(getActivity());
        loading.setTitle("我的银行卡");
        loading.setCancelable(true);
        loading.showRightButton(false);
    }

    private void loadCards() {
        // The loading stays on until the BankCardList listener fires.
        showLoading(true, false);
        cardList.load();
    }

    private void updateViews() {
        boolean hasCards = cardList.getCards().size() > 0;
        // The empty view shows only when the list has no cards.
        rootView.findViewById(R.id.bank_list_empty).setVisibility(hasCards ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh(int mode) {
        setupTitleBar();
        // Any other mode only rebuilds the title bar.
        if (mode == 0) {
            // 从添加银行卡返回
            loadCards();
        }
    }

    private class BankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cardList.getCards().size();
        }

        @Override
        public Object getItem(int position) {
            return cardList.getCards().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflates a row only when no recycled view is given.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_common_one_item, null);
            }

            BankCardList.BankCard card = cardList.getCards().get(position);
            ((TextView) view.findViewById(R.id.lv_item_title)).setText(card.bankName);
            TextView subtitle = (TextView) view.findViewById(R.id.lv_item_subtitle);
            subtitle.setText(card.getMaskedCardNo());
            // The subtitle is made visible on every bind, together with the masked number.
            subtitle.setVisibility(View.VISIBLE);
            return view;
        }
    }
}
