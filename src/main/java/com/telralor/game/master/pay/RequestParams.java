/*
 * Collects string request parameters for an order and serialises them through JsonUtils.toJson3.
 * fillFromOrder writes the order number and the buyer's role fields, and putOrderNo and getOrderNo
 * choose the key by order type.
 */
package com.telralor.game.master.pay;

import com.telralor.game.master.account.RoleInfo;
import com.telralor.game.master.order.OrderInfo;
import com.telralor.game.util.JsonUtils;

import java.util.HashMap;

public class RequestParams {
    private HashMap<String, String> strings = new HashMap<String, String>();
    private HashMap<String, Integer> ints = new HashMap<String, Integer>();

    public void putOrderNo(OrderInfo.OrderType orderType, String orderNo) {
        // Bid orders use "bbno" and all other types use "dbno", so reads must pass the same type
        // that was used when writing.
        if (orderType == OrderInfo.OrderType.Bid) {
            this.putString("bbno", orderNo);
        } else {
            this.putString("dbno", orderNo);
        }
    }

    public String getOrderNo(OrderInfo.OrderType orderType) {
        if (orderType == OrderInfo.OrderType.Bid) {
            return this.getString("bbno", "");
        } else {
            return this.getString("dbno", "");
        }
    }

    public void fillFromOrder(OrderInfo order, RoleInfo.RoleDetail role) {
        this.putOrderNo(order.type, order.dbNo);

        if ( order.type == OrderInfo.OrderType.Bid ) {
            // Only bid orders carry a seller, read by casting to BidInfo.
            this.putString("vote_uuid", ((OrderInfo.BidInfo)order).sellerUuid);
        }

        this.putString("game", role.game);
        this.putString("region", role.region);
        this.putString("server", role.server);
        this.putString("zhenying", role.faction);
        this.putString("buyer_role", role.role);
        this.putString("buyer_zhiye", role.job);
        this.putString("buyer_game_os", role.gameOs);
    }

    public RequestParams putString(String key, String value) {
        // Null values are stored as "", so getString never returns null for a key put here.
        if ( value == null ) {
            value = "";
        }
        this.strings.put(key, value);
        return this;
    }

    public RequestParams putInt(String key, int value) {
        // The int is stored as decimal text in the strings map, so it is serialised like any
        // string; ints only records the key with 1.
        this.strings.put(key, "" + value);
        this.ints.put(key, 1);
        return this;
    }

    public String getString(String key, String defValue) {
        String value = this.strings.get(key);
        // The default is returned only for keys never put.
        if (value == null) {
            return defValue;
        }
        return value;
    }

    public String toQueryString() {
        // Only the strings map is serialised.
        return JsonUtils.toJson3(this.strings);
    }
}
