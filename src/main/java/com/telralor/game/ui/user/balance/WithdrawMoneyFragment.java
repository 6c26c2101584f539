/*
 * Lets the user withdraw their balance to a bank card or to an Alipay or WeChat account. On
 * creation it restores the last used withdraw type from AppCache and binds the views. It then
 * starts separate requests for the balance, the withdraw notice and the account for that type, and
 * each callback fills its own views. While the amount is typed, it is compared with the balance
 * text on screen, and the submit button is enabled only when the amount fits. Submitting opens a
 * password popup. The signed password, the typed amount and the userBankId last set by
 * showSelectedAccount are then posted. Child fragments let the user pick or edit the account, and
 * refresh(0) redraws whatever selectedAccount then holds.
 */
package com.telralor.game.ui.user.balance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.AppCache;
import com.telralor.game.ImageLoader2;
import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.util.AppUtils;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.esports.R;
import com.telralor.game.master.account.BankCardList;
import com.telralor.game.master.balance.MoneyRequest;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.util.FragmentNavigator;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;

import org.json.JSONObject;

public class WithdrawMoneyFragment extends FragmentRoot implements View.OnClickListener {
	/**
	 * These type values are persisted in AppCache and compared in every branch; the selector's
	 * positions 0 and 1 map to TYPE_BANK_CARD and TYPE_ALIPAY.
	 */
	public static final int TYPE_BANK_CARD = 0;
	public static final int TYPE_ALIPAY = 1;
	public static final int TYPE_WECHAT = 2;

	View rootView;

	public ImageView bankIconView;
    private ImageView clearAmountButton;
	public TextView bankNameView, last4View;
	private TextView balanceView;
	private EditText amountInput;
	private String userBankId;
    private TextView exceedView,changeBeforeView, yuanView;
    private LinearLayout withdrawButtonLayout;
	public LinearLayout bankCardChoose, addHintLayout;
	private TextView withdrawAllButton;//全部提现
    private Button submitButton;//确定提现
	private TextView attentionView;

	// 提现金额
	private String amount;

	/**
	 * The account being shown. updateAddHint clears it on every type switch, and the load
	 * callbacks or setSelectedAccount fill it again.
	 */
	BankCardList.BankCard selectedAccount;
	BankCardList bankAccountPicker = null;
	int withdrawType = 0;  // 0：银行卡提现；1：支付宝提现；2、微信提现；

	/**
	 * Only stores the account; the views change when refresh(0) calls showSelectedAccount.
	 */
	public void setSelectedAccount(BankCardList.BankCard account) {
		selectedAccount = account;
	}

	/**
	 * Falls back to 0 (bank card) when nothing is stored or the stored number is not one of the
	 * three types. For example, "1" gives TYPE_ALIPAY, while "7" gives 0.
	 */
	private int loadWithdrawType() {
		String value = AppCache.get("withdrawType");
		if (value == null) return 0;

		int intValue = NumberUtils.parseInt(value);
		if (intValue == TYPE_BANK_CARD || intValue == TYPE_ALIPAY || intValue == TYPE_WECHAT) {
			return intValue;
		}

		return 0;
	}

	/**
	 * Called only from submitWithdraw, so a type is remembered only after a withdrawal is
	 * attempted.
	 */
	private void saveWithdrawType(int withdrawType) {
		AppCache.put("withdrawType", "" + withdrawType, -1);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The inflated view is kept in rootView and reused on later calls, but binding and the
		// requests below run again each time.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.withdraw_layout, null);
		}
		// Must run before bindViews, because setupTypeSelector reads withdrawType to choose the
		// selector's starting text.
		withdrawType = loadWithdrawType();

		bindViews(rootView);

		// Both requests answer later and write into views, so bindViews has to run first.
		initBalanceLoader();
		loadWithdrawNotice();

		setupTitleBar();
		// Needs addHintLayout and bankCardChoose from bindViews; it also starts the account load
		// for the restored type.
		updateAddHint(withdrawType);
		return rootView;
	}

	private MoneyRequest balanceLoader;
	/**
	 * The balance is shown with two decimals, for example "123.456" becomes "123.46". The amount
	 * watcher later parses this text and withdraw-all copies it, so the on-screen balance is the
	 * limit the input is checked against.
	 */
	private void initBalanceLoader() {
		balanceLoader = new MoneyRequest();
		balanceLoader.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public void onResult(Object tag, String url, JSONObject jo, boolean successful) {
				if (successful) {
					String balance = JsonUtils.getString(jo, "balance");
					float fYue = NumberUtils.parseFloat(balance);
					balanceView.setText(String.format("%.2f", fYue));
				}
			}

			@Override
			public boolean isValid() {
				return isActive();
			}
		});
	}

	/**
	 * 加载提现通知
	 */
	public void loadWithdrawNotice() {
		// On success the server's "detail" text fills the attention view; on failure an error
		// toast is shown.
		String url = String.format("%s/money/check_time_can_take_money", HttpRequest.baseUrl);
		HttpRequest httpReq = new HttpRequest(url, 1);
		httpReq.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public void onResult(Object tag, String s1, JSONObject jo, boolean successful) {
				if (successful) {
					String detail = JsonUtils.getString(jo, "detail");
					attentionView.setText(detail);
				} else {
					String msg = HttpRequest.getErrorMessage(jo, s1, "");
					ToastUtils.showToast(getActivity(), msg);
				}
			}

			@Override
			public boolean isValid() {
				return isActive();
			}
		});
	}

	/**
	 * Resets the selection and hides both the add hint (INVISIBLE, so it keeps its space) and the
	 * account row until the load callback calls showSelectedAccount. Bank cards load through
	 * BankCardList; Alipay and WeChat load through loadSelectedAccount, which picks the endpoint
	 * from this.withdrawType, so that field is set first.
	 */
	private void updateAddHint(int withdrawType) {
		selectedAccount = null;

		this.withdrawType = withdrawType;
		addHintLayout.setVisibility(View.INVISIBLE);
		bankCardChoose.setVisibility(View.GONE);

		TextView addHint = (TextView) addHintLayout.findViewById(R.id.add_hint);
		if (withdrawType == TYPE_BANK_CARD) {
			addHint.setText("您还没有添加银行卡，请先添加");
			this.initBankCardPicker();
		} else if (withdrawType == TYPE_WECHAT) {
			addHint.setText("您还没有微信信息，请先添加");
			this.loadSelectedAccount();
		} else if (withdrawType == TYPE_ALIPAY) {
			addHint.setText("您还没有支付宝信息，请先添加");
			this.loadSelectedAccount();
		}
	}

    /**
     * 提现
     */
	public void submitWithdraw(String encodedPasswd) {
		// Saved before the request, so the type is restored on the next open even if the
		// withdrawal fails.
		saveWithdrawType(withdrawType);

		String url = String.format("%s/money/user_take_money_ex", HttpRequest.baseUrl);
		HttpRequest httpReq = new HttpRequest(url, 1);
		// userBankId comes from the last showSelectedAccount; amount was read from the input when
		// submit was pressed.
		httpReq.addParam("user_bank_id", this.userBankId);
		httpReq.addParam("tradepassword", encodedPasswd);
		httpReq.addParam("amount", this.amount);
		httpReq.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public void onResult(Object tag, String url, JSONObject jo, boolean successful) {
				// On success the fee is shown in a toast and the screen is closed with
				// onBackPressed.
				if (successful) {
					String amount = JsonUtils.getString(jo, "amount");
					String fees = JsonUtils.getString(jo, "fees");
					amount = NumberUtils.formatPriceString(amount, false);
					fees = NumberUtils.formatPriceString(fees, false);
					ToastUtils.showToast(getActivity(), "取现成功, 手续费" + fees + "");
					getActivity().onBackPressed();
				} else {
					String msg = HttpRequest.getErrorMessage(jo, url, "");
					ToastUtils.showToast(getActivity(), msg);
				}
			}

			@Override
			public boolean isValid() {
				return isActive();
			}
		});
	}

	// 加载银行卡
	public void initBankCardPicker() {
		// On success the picker's default card is selected. On failure selectedAccount stays null
		// (updateAddHint cleared it), so showSelectedAccount shows the add hint.
		bankAccountPicker = new BankCardList(getContext(), new BankCardList.BankCardListener() {
			@Override
			public void onResult(boolean successful) {
				if (successful) {
					selectedAccount = bankAccountPicker.getDefaultCard();
				}
				showSelectedAccount(selectedAccount);
			}
		});
		bankAccountPicker.load();
	}

	// 加载微信、支付宝账号
	private void loadSelectedAccount()
	{
		// The WeChat endpoint is the default, and Alipay replaces it; both responses are parsed
		// into the same BankCard type.
		String url = HttpRequest.baseUrl + "/bank/get_user_wx";
		if (withdrawType == TYPE_ALIPAY) {
			url = HttpRequest.baseUrl + "/bank/get_user_alipay";
		}
		HttpRequest httpReq = new HttpRequest(url, 1);
		httpReq.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public void onResult(Object tag, String url, JSONObject jo, boolean successful) {
				if (successful) {
					// A new BankCard is built for each response, so nothing from an account of
					// another type is carried over.
					selectedAccount = new BankCardList.BankCard();
					selectedAccount.parse(jo);
				}
				showSelectedAccount(selectedAccount);
			}

			@Override
			public boolean isValid() {
				return isActive();
			}
		});
	}

	private void bindViews(View rootView) {
		// Moves focus to the no_focus view when binding, so the amount input does not start
		// focused.
		rootView.findViewById(R.id.no_focus).requestFocus();

		withdrawTypeSelector = (SuperAutoComplete)rootView.findViewById(R.id.ed_withdraw_type);
		yuanView = (TextView)rootView.findViewById(R.id.tv_yuan);
		exceedView = (TextView)rootView.findViewById(R.id.tv_chaoguo);  // 超过可提现金额Notice
		changeBeforeView = (TextView)rootView.findViewById(R.id.tv_changebefore);  // 可提现金额

		bankIconView = (ImageView) rootView.findViewById(R.id.img_outstand_imgshow);
        amountInput = (EditText) rootView.findViewById(R.id.edit_writemoney);
        last4View = (TextView) rootView.findViewById(R.id.tv_last4number);
        balanceView = (TextView) rootView.findViewById(R.id.tv_summoney);
        attentionView = (TextView) rootView.findViewById(R.id.tv_attention);

        bankCardChoose = (LinearLayout) rootView.findViewById(R.id.bankcard_choose);  // 已选选项
        bankCardChoose.setOnClickListener(this);

        addHintLayout = (LinearLayout) rootView.findViewById(R.id.bankcard_add_hint_ll);
        addHintLayout.setOnClickListener(this);
        bankNameView = (TextView) rootView.findViewById(R.id.tv_bankkinds);
        clearAmountButton = (ImageView)rootView.findViewById(R.id.img_delete);
        clearAmountButton.setOnClickListener(this);

        withdrawButtonLayout = (LinearLayout)rootView.findViewById(R.id.linear_withdraw_btn_ll);
		submitButton = (Button) rootView.findViewById(R.id.btn_suretixian);   // 确定提现
		submitButton.setOnClickListener(this);

		withdrawAllButton =  (TextView) rootView.findViewById(R.id.tv_alltixian);   // 全部提现
		withdrawAllButton.setOnClickListener(this);

        setupTypeSelector();

		// 设置hint
		SpannableString ss = new SpannableString("");
		// The hint's text size is fixed at 15 dip (the second argument marks the size as dip),
		// apart from the input's own text size.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
		ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannedString ssr = new SpannedString(ss);
		amountInput.setHint(ssr);


        amountInput.addTextChangedListener(new TextWatcher(){



            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Works on the trimmed input and the balance text. Empty input greys out and
                // disables submit. An amount above the balance shows a toast and the over-limit
                // notice and disables submit; otherwise submit is enabled. With balance "100.00",
                // input "150" disables and "80" enables. While the balance text is still empty,
                // none of these branches change the button.
                String editValue = amountInput.getText().toString().trim();
                String matterNum = balanceView.getText().toString().trim();
                if(editValue.isEmpty()){
                    exceedView.setVisibility(View.GONE);
                    changeBeforeView.setVisibility(View.VISIBLE);
                    balanceView.setVisibility(View.VISIBLE);
                    yuanView.setVisibility(View.VISIBLE);
                    clearAmountButton.setVisibility(View.GONE);
                    withdrawButtonLayout.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                    submitButton.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                    submitButton.setEnabled(false);
                }else if(editValue.length()>0 ){
                    if(matterNum.length()>0){
                        // The input goes through NumberUtils.parseFloat and is widened to Double;
                        // the balance text is parsed with Double.valueOf.
                        Double editValueDou = Double.valueOf(NumberUtils.parseFloat(editValue));
                        Double matterNumDou = Double.valueOf(matterNum);
                        if(editValueDou > matterNumDou){
                            ToastUtils.showToast(getContext(), "超过可提现金额，请重新输入");
                            exceedView.setVisibility(View.VISIBLE);
                            changeBeforeView.setVisibility(View.GONE);
                            balanceView.setVisibility(View.GONE);
                            yuanView.setVisibility(View.GONE);
                            withdrawButtonLayout.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                            submitButton.setBackgroundColor(getResources().getColor(R.color.btn_grey));
                            submitButton.setEnabled(false);
                        }else{
                            exceedView.setVisibility(View.GONE);
                            changeBeforeView.setVisibility(View.VISIBLE);
                            balanceView.setVisibility(View.VISIBLE);
                            yuanView.setVisibility(View.VISIBLE);
                            clearAmountButton.setVisibility(View.VISIBLE);
                            withdrawButtonLayout.setBackgroundColor(getResources().getColor(R.color.btn_blue));
                            submitButton.setBackgroundColor(getResources().getColor(R.color.btn_blue));
                            submitButton.setEnabled(true);
                        }
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {



            }
        });


	}

	SuperAutoComplete withdrawTypeSelector; // 提现方式
	private void setupTypeSelector() {
		// Only two choices exist, so a stored TYPE_WECHAT (2) is out of range and the selector
		// starts at index 0. Picking a position calls updateAddHint, which reloads the account.
		String[] CHOICES = new String[] { "提现到银行卡", "提现到支付宝"};
		withdrawTypeSelector.setSuggestionArrays(CHOICES, null);
		withdrawTypeSelector.clearKeyListener();
		withdrawTypeSelector.setShowAllListAlways(true);

		int selectedIndex = withdrawType;
		if (selectedIndex >= CHOICES.length) {
			selectedIndex = 0;
		}
		withdrawTypeSelector.setTextFromItem(selectedIndex);
		withdrawTypeSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
				if (pos == 0) {
					updateAddHint(TYPE_BANK_CARD);
				} else if (pos == 1) {
					updateAddHint(TYPE_ALIPAY);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

    private void setupTitleBar() {
        // Sets up the title bar through LoadingDialog. Its right button is hidden but still wired
        // to open BillDetailFgt(1).
        LoadingDialog loading = new LoadingDialog(getActivity());
        loading.setTitle("");
        loading.setCancelable(true);
        loading.showRightButton(false);

        loading.setRightButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillDetailFgt detailFragment = new BillDetailFgt(1);
                FragmentNavigator.showFragment(WithdrawMoneyFragment.this, detailFragment, 0, false);
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The add hint and the chosen-account row act the same: bank cards open the bank list,
			// and other types open the account editor.
			case R.id.bankcard_add_hint_ll:
				if (withdrawType == TYPE_BANK_CARD) {
					openBankList();
				} else {
					openOtherSetting();
				}
				break;
			case R.id.bankcard_choose:
				if (withdrawType == TYPE_BANK_CARD) {
					openBankList();
				} else {
					openOtherSetting();
				}
				break;
			case R.id.btn_suretixian: {  // 确认提现
				// 提现之前，先检查输入的金额，是否合法
				amount = amountInput.getText().toString();
				float value = NumberUtils.parseFloat(amount);
				if (value <= 0) {
					ToastUtils.showToast(getActivity(), "");
					return;
				}
				// checkPassword keeps the entered password and accepts it. onResult signs it with
				// AppUtils.sign and submits; with no password a toast is shown instead.
				WithdrawPasswordPopup.WithdrawPasswordCallback callback = new WithdrawPasswordPopup.WithdrawPasswordCallback() {
					private String password;
					@Override
					public void onResult(boolean bSuccess, int btn) {
						if (password != null) {
							String encodePasswd = AppUtils.sign(password);
							submitWithdraw(encodePasswd);    // 提现请求
						}
						else {
							ToastUtils.showToast(getContext(), "");
						}
					}
					@Override
					public boolean checkPassword(String password) {
						this.password = password;
						return true;
					}
					@Override
					public void onCancel() {
					}
					@Override
					public void onDismiss() {
					}
				};
				WithdrawPasswordPopup inputDialog = new WithdrawPasswordPopup(this, this.getContext(), callback);
				inputDialog.setPasswordHint("");
				inputDialog.setPopupShown(getView(), true);
			}
			break;
            case R.id.img_delete:  //清除输入
                // Clearing the text also fires the watcher's empty branch, which disables submit;
                // the lines below restore the balance rows.
                amountInput.setText(null);
                clearAmountButton.setVisibility(View.GONE);
                exceedView.setVisibility(View.GONE);
                changeBeforeView.setVisibility(View.VISIBLE);
                balanceView.setVisibility(View.VISIBLE);
                yuanView.setVisibility(View.VISIBLE);
                break;
			case R.id.tv_alltixian:{   // 全部提现
				// Copies the displayed balance, so the watcher sees an amount equal to the balance
				// and enables submit.
				String balance = balanceView.getText().toString();
				amountInput.setText(balance);
				break;
			}
		}
	}

	private void openBankList() {
		ListOfBankFragment fgt = new ListOfBankFragment();
		// Passes this fragment so the bank list can refer back to it.
		fgt.setWithdrawFragment(this);
		FragmentNavigator.showFragment(this, fgt, 0, false);
	}

	private void openOtherSetting() {
		WithdrawOtherSettingFragment fgt = new WithdrawOtherSettingFragment();
		// Gives the editor this fragment and the current type, so it can call setSelectedAccount
		// when it saves.
		fgt.configure(this, withdrawType);
		FragmentNavigator.showFragment(this, fgt, 0, false);
	}

	@Override
	public void refresh(int flag) {
		setupTitleBar();
		if (flag == 0) {
			rootView.findViewById(R.id.no_focus).requestFocus();
			showSelectedAccount(selectedAccount);
		}
	}

	void showSelectedAccount(BankCardList.BankCard card) {
		if (card != null) {
			addHintLayout.setVisibility(View.GONE);
			bankCardChoose.setVisibility(View.VISIBLE);

			// The only place userBankId is set; submitWithdraw sends this value.
			userBankId = String.valueOf(card.userBankId);

			String imgUrl = card.bankImg;
			if (imgUrl != null && imgUrl.length() > 0) {
				// The card's relative image path is joined onto resourceHost under "/image"; with
				// no path the launcher icon is used.
				imgUrl = HttpRequest.resourceHost + "/image" + imgUrl;
				ImageLoader2.displayImage(imgUrl, bankIconView, true);
			} else {
				bankIconView.setImageResource(R.drawable.ic_launcher);
			}

			String cardNo = card.cardNo;
			if (withdrawType == TYPE_BANK_CARD) {   //银行卡
				bankNameView.setText(card.bankName);
				// A bank card shows only its last four digits, for example "123456789" shows
				// "6789"; a number of four digits or fewer is shown whole.
				int cardLen = cardNo.length();
				if (cardLen > 4) {
					String cardLast4 = cardNo.substring(cardLen - 4, cardLen);
					last4View.setText("" + cardLast4);
				}
				else {
					last4View.setText(cardNo);
				}
			} else {
				// For Alipay and WeChat the account number goes in the name slot, and the real
				// name goes in the second slot when it is not empty.
				bankNameView.setText(cardNo);
				last4View.setText("");

				if (card.realName.length() > 0) {
					last4View.setText(card.realName);
				}
			}
		} else {
			addHintLayout.setVisibility(View.VISIBLE);
			bankCardChoose.setVisibility(View.GONE);
		}
	}
}
