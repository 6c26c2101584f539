/*
 * Shows a contact page with four tappable rows and sends each tap to its own destination. The
 * official-site row opens a web view, while the customer-service, feedback and donation rows each
 * open their own fragment through FragmentNavigator. createContentView inflates the layout, shows
 * the title bar and calls initViews, which stores the rows in fields and attaches one shared
 * listener. That listener tells the rows apart by comparing the clicked view against those fields,
 * so the fields must be set before any click arrives.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.user.player.DonateFgt;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.FragmentNavigator;

/**
 * 联系我们
 */
public class ContactUsFgt extends FragmentRoot {

	// 官方网站
	LinearLayout visitOfficialLayout;
	// 联系客服
	LinearLayout customerServiceLayout;
	// 意见反馈
	LinearLayout feedbackLayout;
	//捐助我们
	LinearLayout donateLayout;

	View rootView;

	/**
	 * Dispatches on view identity rather than on id, and a view that matches none of the four
	 * fields is ignored.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == visitOfficialLayout) {
				openOfficialSite();
			} else if (v == customerServiceLayout) {
				CustomerServiceFgt fgt = new CustomerServiceFgt();
				FragmentNavigator.showFragment(ContactUsFgt.this, fgt, 0, false);
			} else if (v == feedbackLayout) {
				FeedbackFgt fgt = new FeedbackFgt();
				FragmentNavigator.showFragment(ContactUsFgt.this, fgt, 0, false);
			} else if (v == donateLayout){
				DonateFgt fgt = new DonateFgt();
				FragmentNavigator.showFragment(ContactUsFgt.this, fgt, 0, false);
			}
		}
	};

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its root layout parameters are not resolved
		// against the container.
		rootView = inflater.inflate(R.layout.contact_us, null);
		setupTitleBar();
		initViews();

		return rootView;
	}

	@Override
	public void refresh(int state) {
		setupTitleBar();
	}

	private void initViews() {

		this.visitOfficialLayout = (LinearLayout) this.rootView.findViewById(R.id.visit_official);
		this.visitOfficialLayout.setOnClickListener(itemClickListener);

		this.customerServiceLayout = (LinearLayout) this.rootView.findViewById(R.id.view_customerservice);
		this.customerServiceLayout.setOnClickListener(itemClickListener);

		this.feedbackLayout = (LinearLayout) this.rootView.findViewById(R.id.personal_feedback_linearlayout);
		this.feedbackLayout.setOnClickListener(itemClickListener);
		
		this.donateLayout = (LinearLayout) this.rootView.findViewById(R.id.personal_donate_linearlayout);
		this.donateLayout.setOnClickListener(itemClickListener);
	}

	/**
	 * Builds a fresh LoadingDialog, clears its title and shows it; refresh calls this again, so
	 * each refresh shows a new instance.
	 */
	void setupTitleBar() {
		LoadingDialog titleBar = new LoadingDialog(this.getActivity());
		titleBar.setTitle("");
		titleBar.show();
	}

	void openOfficialSite() {
		// With a lone %s this yields webBaseUrl as text, or the string "null" if the field is
		// null.
		String url = String.format("%s", HttpRequest.webBaseUrl);
		AppUtils.openWebViewFromActivity(this.getActivity(), this, url, "");
	}

}
