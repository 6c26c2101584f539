/*
 * Submits an order to the server and parses order records from JSON. A caller sets an OrderInfo, a
 * listener and optional extra JSON, then calls submit with an edit type. The type picks the
 * endpoint, the OrderInfo is reduced to an OrderDto and sent as Gson JSON in a POST, and a
 * RequestCallback tagged with that type reads the pjno from the reply before passing the outcome
 * to the listener. OrderInfo also parses list and detail JSON and offers static cancel and take
 * calls, which go through the app's signed API client rather than through this request object.
 */
package com.telralor.game.ui.main.PaoJieDan;

import android.content.Context;
import android.view.View;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.ImageUploadQueue;
import com.telralor.game.master.ItemCallback;
import com.telralor.game.master.NetworkRequest;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.master.api.SignedApiClient;
import com.telralor.game.ui.common.ConfirmPopup;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.JsonUtils;
import com.telralor.game.util.NumberUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaoJieDanEditor extends HttpRequest {
	/**
	 * Edit types choose both the endpoint in buildUrl and the type reported back in onResult;
	 * TYPE_EDIT_ALT has the same value as TYPE_EDIT, so it reaches the edit endpoint.
	 */
	public static final int TYPE_NEW = 0;
	public static final int TYPE_EDIT = 1;
	public static final int TYPE_EDIT_ALT = 1;
	public static final int TYPE_ORDER_ADD = 2;

	/**
	 * isActive is checked before each delivery, so a listener that returns false drops the result
	 * without notice.
	 */
	public interface EditListener {
		boolean isActive();
		
		/**
		 * errMsg receives the raw response text on success as well as on failure.
		 */
		void onResult(int type, boolean success, String errMsg);
	}

	/**
	 * One row of the dd_infos array, filled by parseJson from the row's key and value members.
	 */
	public static class KeyValuePair {
		public String key = "";
		public String value = "";
		
		public void parseJson(JSONObject obj) {
			this.key = JsonUtils.getString(obj, "key");
			this.value = JsonUtils.getString(obj, "value");
		}
	}
	
	/**
	 * Full order record filled by parseFields from list or detail JSON; each scalar field is
	 * overwritten with whatever JsonUtils yields for its key.
	 */
	public static class OrderInfo {
		public final static int FLAG_OFF = 0;
		public final static int FLAG_ON = 1;
		public String pjNo = "";            // 跑接单单号
		public String orderNo = "";         // 订单号
		public int sourceType = 0;
		public int gameCategory = 0;
		public int state = 0;
		public String game = "";            // 游戏
		public String gameOs = "";          // 游戏平台
		public String category = "";        // 品类
		public String title = "";           // 标题
		public String roleRangeName = "";   // 游戏大区
		public String webName = "";         // Web大区
		public String buyerUuid = "";       // 游戏uid
		public String buyerRole = "";       // 游戏角色
		public String buyerRegion = "";     // 游戏大区
		public String buyerServer = "";     // 游戏服务器
		public String price = "";           // 商品价格
		public String rawPrice = "";        // 原始价格
		public int extPrice = 0;            // 额外加价
		public int finish = 0;              // 完成数量（总量）
		public int isGameLimit = 0;			// 是否被游戏限制
		public String pdDdEndTime = "";  	// 跑单失效时刻
		public String ddEndTime = "";    	// 订单结束时间
		public String gameAccount = "";     // 游戏账号
		public String gamePassword = "";    // 游戏密码
		public float depositComplete = 0;   // 完成保证金
		public float depositDdsafe = 0;     // DD保证金
		public String content = "";         // 内容描述
		public String require = "";         // 要求
		public String createDate = "";
		public String expireDate = "";
		public String jiedanLeftTimeInfo = ""; // 接单倒计时
		public String jiedanPayTime = ""; // 接单支付时刻
		public String endTime = ""; // 到期时刻
		public String buyExtraDeposit = ""; // 买手额外保证金
		public String kefuIm = "";			// 客服IM信息
		public boolean hasExtraDd = false;	// 是否有额外订单
		/**
		 * Stays null unless has_extra_dd is 1 in the parsed JSON, so readers must check for null.
		 */
		public ArrayList<SortedParamMap> extraDdInfos = null;	// 额外订单信息
		/**
		 * Null unless the JSON carries a non-null external_info value.
		 */
		public SortedParamMap externalInfo; // 其他特有的数据
		public String workerLevel = ""; // 接单限定等级要求
		
		/**
		 * Filled by parseDdItems from the dditems array, one entry per element.
		 */
		public ArrayList<com.telralor.game.ui.user.order.OrderInfo.OrderItem> ddItems = new ArrayList<com.telralor.game.ui.user.order.OrderInfo.OrderItem>();
		public ArrayList<KeyValuePair> ddInfos = new ArrayList<KeyValuePair>();

		
		public void addDdItem(com.telralor.game.ui.user.order.OrderInfo.OrderItem item) {
			ddItems.add(item);
		}
		
		/**
		 * Copies every known key from obj into item, then rebuilds the extra order, dd item and dd
		 * info lists; it always returns true.
		 */
		public static boolean parseFields(OrderInfo item, JSONObject obj, boolean isAlt) {        	
			item.pjNo = JsonUtils.getString(obj, "pjno");
			item.orderNo = JsonUtils.getString(obj, "orderno");
			item.sourceType = JsonUtils.getInt(obj, "source_type", 0);
			item.state = JsonUtils.getInt(obj, "state");
			item.game = JsonUtils.getString(obj, "game");
			item.gameCategory = JsonUtils.getInt(obj, "game_category");
        	item.gameOs = JsonUtils.getString(obj, "game_os");
        	item.category = JsonUtils.getString(obj, "category");
        	item.title = JsonUtils.getString(obj, "title");
        	item.roleRangeName = JsonUtils.getString(obj, "role_range_name");
        	item.webName = JsonUtils.getString(obj, "webname");
        	item.buyerUuid = JsonUtils.getString(obj, "buyer_uuid");
        	item.buyerRole = JsonUtils.getString(obj, "buyer_role");
        	item.buyerRegion = JsonUtils.getString(obj, "buyer_region");
        	item.buyerServer = JsonUtils.getString(obj, "buyer_server");
        	item.isGameLimit = JsonUtils.getInt(obj, "is_game_limit");
        	item.price = JsonUtils.getString(obj, "price");
        	item.rawPrice = JsonUtils.getString(obj, "raw_price");
        	item.extPrice = JsonUtils.getInt(obj, "ext_price");
        	item.finish = JsonUtils.getInt(obj, "finish");
        	item.pdDdEndTime = JsonUtils.getString(obj, "pd_dd_end_time");
        	item.ddEndTime = JsonUtils.getString(obj, "dd_end_time");
        	item.gameAccount = JsonUtils.getString(obj, "game_account");
        	item.gamePassword = JsonUtils.getString(obj, "game_password");
        	// Both deposits arrive as strings and are turned into floats through
        	// NumberUtils.parseFloat.
        	item.depositComplete = NumberUtils.parseFloat(JsonUtils.getString(obj, "deposit_complete"));
        	item.depositDdsafe = NumberUtils.parseFloat(JsonUtils.getString(obj, "deposit_ddsafe"));
			item.content = JsonUtils.getString(obj, "content");
			item.require = JsonUtils.getString(obj, "require");
			item.createDate = JsonUtils.getString(obj, "create_date");
        	item.expireDate = JsonUtils.getString(obj, "expire_date");
        	item.jiedanLeftTimeInfo = JsonUtils.getString(obj, "jiedan_lefttime_info");
        	item.jiedanPayTime = JsonUtils.getString(obj, "jiedan_pay_time");
        	item.endTime = JsonUtils.getString(obj, "end_time");
        	item.buyExtraDeposit = JsonUtils.getString(obj, "buy_extra_deposit");
        	item.kefuIm = JsonUtils.getString(obj, "kefu_im");
        	// Only the exact value 1 counts as having extra orders, and extraDdInfos is parsed
        	// only in that case.
        	item.hasExtraDd = 1 == JsonUtils.getInt(obj, "has_extra_dd");
        	if (item.hasExtraDd) {
        		item.parseExtraDdInfos(obj);
        	}
        	// Falls back to 无 when worker_level is absent.
        	item.workerLevel = JsonUtils.getString(obj, "worker_level", "无");
        	
        	Object externalInfoObj = obj.opt("external_info");
        	// opt returns the JSONObject.NULL sentinel for an explicit JSON null, so both checks
        	// are needed; any other value is assumed to be an object.
        	if (externalInfoObj != null && externalInfoObj != JSONObject.NULL) {
        		JSONObject otherObj = (JSONObject)externalInfoObj;
        		item.externalInfo = new SortedParamMap();
        		item.externalInfo.putAll(otherObj);
        	}
			 
			// Both methods clear their lists first, so parsing into the same OrderInfo twice
			// replaces the entries rather than appending.
			item.parseDdItems(obj);
			item.parseDdInfos(obj);
			
        	return true;
		}
	
        /**
         * getJSONArray throws when dd_infos is missing or not an array; the catch then leaves
         * ddInfos empty because it was cleared first, and a bad element part way through keeps the
         * rows read before it.
         */
        private void parseDdInfos(JSONObject obj) {
        	this.ddInfos.clear();
            try {
                JSONArray itemsJson = obj.getJSONArray("dd_infos");

            	if (itemsJson == null || itemsJson.length() <= 0) {
            		return;
            	}
            	
	            int ddInfos = itemsJson.length();
	
	
	            for (int j = 0; j < ddInfos; ++j) {
	            	JSONObject itemInfoObj = itemsJson.getJSONObject(j);
		            KeyValuePair jsonItem = new KeyValuePair();
		            jsonItem.parseJson(itemInfoObj);
		            this.ddInfos.add(jsonItem);
	            }

            } catch (JSONException e) {
                e.printStackTrace();
            }
    	}
	
        /**
         * Reuses an existing list, so anyone holding a reference sees it cleared and refilled. A
         * missing or null extra_dd_info leaves the list empty, and each element is copied into a
         * new SortedParamMap.
         */
        private void parseExtraDdInfos(JSONObject obj) {
        	if (extraDdInfos == null) {
        		extraDdInfos = new ArrayList<SortedParamMap>();
        	} else {
        		extraDdInfos.clear();
        	}
        	
            try {
            	Object itemsJsonObj = obj.opt("extra_dd_info");
            	if (itemsJsonObj == null || itemsJsonObj == JSONObject.NULL) {
            		return;
            	}

	            JSONArray itemsJson = (JSONArray)itemsJsonObj;
            	
	            for (int i = 0; i < itemsJson.length(); ++i) {
	            	JSONObject itemJson = (JSONObject)itemsJson.get(i);
	            	SortedParamMap orderInfo = new SortedParamMap();
	            	orderInfo.putAll(itemJson);
	            	extraDdInfos.add(orderInfo);
	            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    	}
		
    	/**
    	 * Same pattern for dditems: each element is parsed into an OrderItem, and a JSONException
    	 * stops the loop while keeping the items read so far.
    	 */
    	public void parseDdItems(JSONObject obj) {
    		this.ddItems.clear();
    		
            try {
            	Object itemsJsonObj = obj.opt("dditems");
            	if (itemsJsonObj == null || itemsJsonObj == JSONObject.NULL) {
            		return;
            	}
            	
	            JSONArray itemsJson = (JSONArray)itemsJsonObj;
	
	            for (int i = 0; i < itemsJson.length(); ++i) {
	            	JSONObject itemInfoObj = (JSONObject)itemsJson.get(i);
	            	com.telralor.game.ui.user.order.OrderInfo.OrderItem jsonItem = new com.telralor.game.ui.user.order.OrderInfo.OrderItem();
	            	jsonItem.parse(itemInfoObj);
	            	this.addDdItem(jsonItem);
	            }
	
            } catch (JSONException e) {
                e.printStackTrace();
            }
    	}
        
        /**
         * Shows a confirmation popup anchored to the view. Only on confirm is the removal posted
         * with the pjno, and its outcome goes to ownerListener; cancelling does nothing.
         */
        public static void cancelOrder(final Context context, final View anchor, final String pjNo,
                                       final SignedApiClient.StatusListener ownerListener) {
        	ConfirmPopup dlg = new ConfirmPopup(context, "确定要撤销单子？", new ConfirmPopup.ConfirmCallback() {
        		
        		@Override
        		public void onConfirm() {
        			String url = HttpRequest.baseUrl + "/Paojiedan/dan_remove/";
        			NamePairsList params = new NamePairsList();
        			params.addPair("pjno", pjNo);
        			GameApp.getApiClient(context).post3(url, params, true, ownerListener);
        		}
        		
        		@Override
        		public void onCancel() {
        			
        		}
        	});
        	dlg.show(anchor);
        }
        
        /**
         * Posts the take request at once, with no confirmation, through the same client call as
         * cancelOrder.
         */
        public static void takeOrder(Context context, View anchor, final String pjNo,
                                     SignedApiClient.StatusListener ownerListener) {
			String url = HttpRequest.baseUrl + "/Paojiedan/jie_dan/";
			NamePairsList params = new NamePairsList();
			params.addPair("pjno", pjNo);
			GameApp.getApiClient(context).post3(url, params, true, ownerListener);
        }
	}
	
	/**
	 * The part of OrderInfo that submit serialises with Gson. The SerializedName keys match the
	 * keys parseFields reads, but fields such as state, extPrice, rawPrice and the lists are not
	 * sent.
	 */
	public static class OrderDto {
		@SerializedName("pjno")
		public String pjNo = "";            // 跑接单单号

		@SerializedName("orderno")
		public String orderNo = "";         // 订单号

		@SerializedName("game")
		public String game = "";            // 游戏

		@SerializedName("game_os")
		public String gameOs = "";          // 游戏平台

		@SerializedName("category")
		public String category = "";        // 品类

		@SerializedName("title")
		public String title = "";           // 标题

		@SerializedName("buyer_uuid")
		public String buyerUuid = "";       // 游戏uid

		@SerializedName("buyer_role")
		public String buyerRole = "";       // 游戏角色

		@SerializedName("buyer_region")
		public String buyerRegion = "";     // 游戏大区

		@SerializedName("buyer_server")
		public String buyerServer = "";     // 游戏服务器

		/**
		 * Sent as a number although OrderInfo holds the price as a string; fromOrderInfo converts
		 * it.
		 */
		@SerializedName("price")
		public float price = 0;               // 商品价格

		@SerializedName("finish")
		public int finish = 0;              // 完成数量（总量）

		@SerializedName("game_account")
		public String gameAccount = "";     // 游戏账号

		@SerializedName("game_password")
		public String gamePassword = "";    // 游戏密码

		@SerializedName("deposit_complete")
		public float depositComplete = 0;   // 完成保证金（缺省0）

		@SerializedName("deposit_ddsafe")
		public float depositDdsafe = 0;     // DD保证金（缺省0）

		@SerializedName("content")
		public String content = "";         // 内容描述

		@SerializedName("require")
		public String require = "";         // 要求

		@SerializedName("expire_date")
		public String expireDate = "";

		@SerializedName("end_time")
		public String endTime = "";

		/**
		 * Copies the fields one by one, so o must not be null.
		 */
		public static OrderDto fromOrderInfo(OrderInfo o) {
			OrderDto dto = new OrderDto();
			dto.pjNo = o.pjNo;
			dto.orderNo = o.orderNo;
			dto.game = o.game;
			dto.gameOs = o.gameOs;
			dto.category = o.category;
			dto.title = o.title;
			dto.buyerUuid = o.buyerUuid;
			dto.buyerRole = o.buyerRole;
			dto.buyerRegion = o.buyerRegion;
			dto.buyerServer = o.buyerServer;
			dto.price = NumberUtils.parseFloat(o.price);
			dto.finish = o.finish;
			dto.gameAccount = o.gameAccount;
			dto.gamePassword = o.gamePassword;
			dto.depositComplete = o.depositComplete;
			dto.depositDdsafe = o.depositDdsafe;
			dto.content = o.content;
			dto.require = o.require;
			dto.expireDate = o.expireDate;
			dto.endTime = o.endTime;
			return dto;
		}
	}

	/**
	 * Reset to empty at the start of each submit and set from the reply's pjno when the server
	 * reports success; getPjNo reads it.
	 */
	String pjNo = "";
	EditListener listener;
	ImageUploadQueue.QueueListener callback;
	/**
	 * Sent as ext_jsondata only when non-empty; fillParams calls length on it, so it must not be
	 * set to null.
	 */
	String extJsonData = ""; // 提交参数
	private OrderInfo orderInfo = null;
	
    public PaoJieDanEditor(Context context) {
    }
    
    public void setListener(EditListener uiCallback) {
    	this.listener = uiCallback;
    }

    public void setExtJsonData(String params) {
    	this.extJsonData = params;
    }

    public void setCallback(ImageUploadQueue.QueueListener uploadCallback) {
    	callback = uploadCallback;
    }

    /**
     * Returns false when the reply is not a server success; otherwise stores pjno, keeping the
     * current value when the key is absent.
     */
    protected boolean parsePjNo(String response) {
		try {
			JSONObject jsonData = new JSONObject(response);
    		if (!HttpRequest.isSuccess(jsonData)) {
                return false;
    		}
    		
    		pjNo = JsonUtils.getString(jsonData, "pjno", pjNo);
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    		return true;
    	}
		
		return true;
	}
    
    /**
     * Must be called before submit for any of the three edit types, because fillParams builds the
     * DTO from it.
     */
    public void setOrderInfo(OrderInfo order) {
        orderInfo = order;
    }

    /**
     * The three types send the same parameters and differ only in URL. jsonver is
     * AppUtils.pageSize written as a string, and an unknown type adds nothing.
     */
    private void fillParams(int nEditType) {
        switch (nEditType) {
            case TYPE_NEW:
            case TYPE_EDIT:
            case TYPE_ORDER_ADD:
                OrderDto dto = OrderDto.fromOrderInfo(orderInfo);
                addParam("jsondata", JsonUtils.toGsonString(dto));
                addParam("jsonver", "" + AppUtils.pageSize);
                if (extJsonData.length() > 0) {
                    addParam("ext_jsondata", extJsonData);
                }
                break;
        }
    }

    /**
     * An unknown type yields an empty URL.
     */
    private String buildUrl(int nEditType) {
        String strUrl = "";
        switch (nEditType) {
            case TYPE_NEW:
                strUrl = String.format("%s/Paojiedan/add", HttpRequest.baseUrl);
                break;
            case TYPE_EDIT:
                strUrl = String.format("%s/Paojiedan/edit", HttpRequest.baseUrl);
                break;
            case TYPE_ORDER_ADD:
                strUrl = String.format("%s/Paojiedan/order2add", HttpRequest.baseUrl);
                break;
        }

        return strUrl;
    }


    /**
     * The listener must already be set, or this throws; an inactive listener gets nothing.
     */
    private void notifyListener(int nEditType, String response, boolean result) {
        if (listener.isActive()) {
            listener.onResult(nEditType, result, response);
        }
    }

    /**
     * Bridges the network reply to the listener and remembers which edit type started the request.
     */
    class RequestCallback implements ItemCallback {
        private int requestType = 0;

        public void setRequestType(int nRequestType) {
            requestType = nRequestType;
        }

        @Override
        public boolean isValid() {
            // Lets the request layer skip delivery once the listener is no longer active.
            return listener.isActive();
        }

        @Override
        public void onItem(Object context, String response, boolean result) {
            // A transport failure is passed on unchanged, but a transport success still becomes a
            // failure when the server body does not report success.
            boolean success = result;
            if (result) {
            	success = parsePjNo(response);
            }
            
            notifyListener(requestType, response, success);
        }
    }

    ItemCallback createCallback(int nEditType) {
        RequestCallback callback = new RequestCallback();
        callback.setRequestType(nEditType);
        return callback;
    }

    /**
     * The pjno is cleared first, so the id read afterwards can only come from this reply.
     */
    public void submit(int editType) {
    	startRequest((String)null, editType);
    }
	
    /**
     * URL and POST mode are set before the parameters are filled and the request is executed with
     * a callback tagged by the same type.
     */
    private void startRequest(String aPjNo, int nEditType) {
    	pjNo = (null == aPjNo ? "" : aPjNo);
        String urlStr = buildUrl(nEditType);
        setUrl(urlStr);
		setMode(NetworkRequest.MODE_POST);
        fillParams(nEditType);
		executeWithCallback(createCallback(nEditType));
	}

    public String getPjNo() {
    	return pjNo;
    }
}
