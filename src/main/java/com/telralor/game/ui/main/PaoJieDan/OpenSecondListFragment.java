/*
 * A menu screen that inflates a layout with four rows and opens a different fragment for each tap,
 * hosted through CommonFragmentActivity. Creating the view and every refresh open a non-cancelable
 * loading dialog. A helper posts to the fast-order check endpoint and shows the server's message
 * as a toast when the call succeeds.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.common.LineLinearLayout;
import com.telralor.game.ui.main.LoadingDialog;

import org.json.JSONObject;

public class OpenSecondListFragment extends FragmentRoot implements View.OnClickListener{
    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated with attachToRoot false because it is returned to the caller, which
        // attaches it; attaching here as well would add it to the container twice.
        rootView = inflater.inflate(R.layout.fragment_open_second_list, container, false);

        // This must come after rootView is assigned, since bindClickListeners looks up every row
        // through rootView.
        bindClickListeners();
        showLoadingDialog();
        return rootView;
    }

    // 检查是否可以快速接单
    private void requestFastJiedanCheck() {
        String url = String.format("%s/paojiedan/check_can_fast_jiedan", HttpRequest.baseUrl);
        HttpRequest queryRequest = new HttpRequest(url, 1);
        queryRequest.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public boolean isValid() {
                return OpenSecondListFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String response, JSONObject exception, boolean bHttpOK) {
                // Only a successful call shows a toast; a failed call shows nothing.
                if (bHttpOK == true) {
                    // The empty default means the toast text is blank when neither the exception
                    // nor the response carries a message.
                    String msg = HttpRequest.getErrorMessage(exception, response, "");
                    ToastUtils.showToast(getContext(), msg);
                }
            }
        });



    }

    private void bindClickListeners() {
        LineLinearLayout ll_open =  (LineLinearLayout) rootView.findViewById(R.id.ll_open);
        LineLinearLayout ll_addNum =  (LineLinearLayout) rootView.findViewById(R.id.ll_addNum);
        LineLinearLayout ll_reback =  (LineLinearLayout) rootView.findViewById(R.id.ll_reback);
        LineLinearLayout ll_rebackDetail =  (LineLinearLayout) rootView.findViewById(R.id.ll_rebackDetail);

        // All four rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        ll_open.setOnClickListener(this);
        ll_addNum.setOnClickListener(this);
        ll_reback.setOnClickListener(this);
        ll_rebackDetail.setOnClickListener(this);
    }

    @Override
    public void refresh(int type) {
        showLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        // Each id maps to exactly one fragment class name; a view with any other id falls through
        // and nothing happens.
        switch (v.getId()){
            case R.id.ll_open:
                CommonFragmentActivity.startFragment(this.getActivity(),OpenSecondOrderOneFragment.class.getName());
                break;
            case R.id.ll_addNum:
                CommonFragmentActivity.startFragment(this.getActivity(),AddSecondOrderFragment.class.getName());
                break;
            case R.id.ll_reback:
                CommonFragmentActivity.startFragment(this.getActivity(),RebackSecondOrderFragment.class.getName());
                break;
            case R.id.ll_rebackDetail:
                CommonFragmentActivity.startFragment(this.getActivity(),RebackListDetailFragment.class.getName());
                break;
        }
    }

    private void showLoadingDialog(){
        LoadingDialog dialog = new LoadingDialog(this.getActivity());
        dialog.setTitle("");
        dialog.show();
        // Non-cancelable means the back key and taps outside the dialog do not close it.
        dialog.setCancelable(false);
    }
}
