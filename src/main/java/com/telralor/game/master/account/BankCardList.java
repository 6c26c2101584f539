/*
 * Fetches the user's bank-card list from the server and keeps it as parsed BankCard entries. load
 * sends the request and passes the reply to onLoaded. onLoaded fills cards through parseCards and
 * reports one boolean to the listener. getCards and getDefaultCard then read the same list. attach
 * can swap the listener and context before a reply arrives, because onLoaded reads the listener
 * field only when the reply comes in, and it drops the reply when no listener is set.
 */
package com.telralor.game.master.account;

import android.content.Context;

import com.telralor.game.net.HttpRequest;
import com.telralor.game.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡列表
 */
public class BankCardList {
	/**
	 * Receives a single success flag once a load attempt finishes.
	 */
	public interface BankCardListener {
		void onResult(boolean result);
	}

	public static class BankCard {
		public int userBankId;			// 该table的id
		public int bankId;				// 银行的id
		public String cardNo = "";				// 卡号
		public String bankName = "";			// 银行名称
		public String bankImg = "";				// 银行的ｌｏｇｏ
		public String realName = "";
		public boolean isDefault = false;		// 是否默认银行卡

		/**
		 * Concatenates bank id and card number as text, e.g. bankId 3 and cardNo "6222" give
		 * "36222".
		 */
		public String getKey() {
			return bankId + cardNo;
		}

		/**
		 * Missing keys take whatever default JsonUtils returns; is_default counts as true for any
		 * non-zero value.
		 */
		public void parse(JSONObject data) {
			this.userBankId = JsonUtils.getInt(data, "user_bank_id");
			this.bankId = JsonUtils.getInt(data, "bank_id");
			this.cardNo = JsonUtils.getString(data, "card_no");
			this.bankName = JsonUtils.getString(data, "bank_name");
			this.bankImg = JsonUtils.getString(data, "bank_img");
			this.realName = JsonUtils.getString(data, "real_name");

			this.isDefault = (JsonUtils.getInt(data, "is_default") != 0);
		}

		/**
		 * Keeps the first 6 and last 4 characters and replaces the rest with stars, so the length
		 * stays the same: a 16-digit number gets 6 stars. Numbers of 12 characters or fewer come
		 * back unmasked.
		 */
		public String getMaskedCardNo() {
			// 保留前6位和后4位，中间用*代替
			String cardNo = this.cardNo;
			String result = "";
			if (cardNo.length() > 12) {
				String first = cardNo.substring(0, 6);
				String last = cardNo.substring(cardNo.length() - 4);
				StringBuilder sb = new StringBuilder();
				int n = cardNo.length() - 10;
				for (int i = 0; i < n; ++i) {
					sb.append('*');
				}

				result = first + sb.toString() + last;
			} else {
				result = cardNo;
			}

			return result;
		}
	}

	/**
	 * Set on each onLoaded call that has a listener, and read through isLoaded.
	 */
	boolean loaded = false;
	private BankCardListener listener;
	ArrayList<BankCard> cards = new ArrayList<BankCard>();
	private Context context = null;

	public BankCardList(Context context, BankCardListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void attach(Context context, BankCardListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void load() {
		String url = String.format("%s/bank/get_user_bank_list", HttpRequest.baseUrl);
		HttpRequest http = new HttpRequest(url, 1);

		http.executeWithCallback(new HttpRequest.HttpCallback() {
			@Override
			public void onResult(Object sender, String result, JSONObject json, boolean hasError) {
				onLoaded(result, json, hasError);
			}

			@Override
			public boolean isValid() {
				return true;
			}
		});
	}

	/**
	 * Ignores the reply entirely when no listener is attached, so cards keeps its previous
	 * contents.
	 */
	public void onLoaded(String result, JSONObject json, boolean hasError) {
		if (listener == null) {
			return;
		}

		loaded = hasError;

		boolean isSuccess = hasError;

		if (hasError) {
			isSuccess = parseCards(result, json);
		}

		listener.onResult(isSuccess);
	}

	/**
	 * Clears the list first. A missing "items" array or a JSON error returns false, and so does an
	 * empty array. After a bad item, the cards parsed before it remain in the list.
	 */
	boolean parseCards(final String result, final JSONObject json) {
		this.cards.clear();
		try {
			JSONArray items = json.getJSONArray("items");
			if (items == null || items.length() <= 0) {
				return false;
			}

			int count = items.length();
			for (int i = 0; i < count; ++i) {
				JSONObject data = items.getJSONObject(i);

				BankCard card = new BankCard();
				card.parse(data);

				cards.add(card);
			}

			return true;
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return false;
	}

	boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Returns the live list, so callers see later reloads, and any change a caller makes alters
	 * this object's state.
	 */
	public ArrayList<BankCard> getCards() {
		return this.cards;
	}

	/**
	 * Prefers the first card flagged as default, falls back to the first card, and returns null
	 * when the list is empty.
	 */
	public BankCard getDefaultCard() {
		do {
			if (cards == null) {
				break;
			}
			int count = cards.size();
			for (int i = 0; i < count; ++i) {
				BankCard card = cards.get(i);
				if (card.isDefault) {
					return card;
				}
			}

			if (count > 0) {
				return cards.get(0);
			}
		} while (false);

		return null;
	}
}
