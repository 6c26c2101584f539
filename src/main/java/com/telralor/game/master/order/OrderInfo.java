/*
 * Models one order listing. This base class holds the fields parsed from the server plus price and
 * deposit text helpers, and nested subclasses add fields for each kind of order. Each subclass
 * constructor sets type, and some also set status and tradeType; because Java runs the parent
 * constructor first, the most derived constructor's values win. Callers narrow a base reference
 * with cast, which yields null rather than throwing on a mismatch. EquipmentInfo, BidInfo and
 * CustomEquipInfo share the TimedItem interface for their group title, start and info text.
 */
package com.telralor.game.master.order;

import com.telralor.game.GameApp;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.cache.GameItem;
import com.telralor.game.master.fee.RuleConfig;
import com.telralor.game.util.AppUtils;
import com.telralor.game.util.NumberUtils;

import java.util.ArrayList;

public class OrderInfo implements Cloneable {

    public static final int TAG_INDEX_0 = 0;
    public static final int TAG_INDEX_1 = 1;
    public static final int TAG_INDEX_2 = 2;

    /**
     * Indexed by the TAG_INDEX constants in getSellerTag.
     */
    public static final String[] statusLabels = {"", "", ""};

    /**
     * Only the six subclasses listed below are accepted as targets; any other class, including
     * OrderInfo itself, yields null. Because the check is instanceof, a CustomEquipInfo can be
     * cast to EquipmentInfo or WpInfo, and a null orderInfo gives null.
     */
    public static <T extends OrderInfo> T cast(OrderInfo orderInfo, Class<T> cls) {
        boolean castFailed = false;
        if (cls == GoldenInfo.class) {
            castFailed = !(orderInfo instanceof GoldenInfo);
        } else if (cls == WpInfo.class) {
            castFailed = !(orderInfo instanceof WpInfo);
        } else if (cls == EquipmentInfo.class) {
            castFailed = !(orderInfo instanceof EquipmentInfo);
        } else if (cls == CustomEquipInfo.class) {
            castFailed = !(orderInfo instanceof CustomEquipInfo);
        } else if (cls == BidInfo.class) {
            castFailed = !(orderInfo instanceof BidInfo);
        } else if (cls == CDKeyInfo.class) {
            castFailed = !(orderInfo instanceof CDKeyInfo);
        } else {
            castFailed = true;
        }

        if (castFailed) {
            return null;
        }

        // Reached only after the instanceof check for the requested class has passed.
        return (T) orderInfo;
    }


    public static class WpInfo extends OrderInfo {
        public String wpName = "";
        public String wpType = "";
        public String wpDesc = "";
        public String wpLevel = "";
        public String wpRank = "";
        public String wpTag = "";
        public String wpExtra = "";

        public WpInfo() {
            // The EquipmentInfo and CustomEquipInfo constructors run after this one and replace
            // both values.
            type = OrderType.WP_Normal;
            status = 2;
        }

        @Override
        public String getDescription() {
            if (wpDesc.length() > 0) {
                return String.format("", wpDesc);
            } else {
                return "";
            }
        }

        public String getWpText() {
            // Needs a non-empty quantity, a non-empty unit name and a quantity that parses to a
            // nonzero number; otherwise an empty string is returned.
            if (unitQty.length() > 0 && unitName.length() > 0 && NumberUtils.parseInt(unitQty) != 0) {
                return String.format(NumberUtils.formatPriceString(unitQty, false) + unitName);
            } else {
                return "";
            }
        }
    }

    public static class EquipmentInfo extends WpInfo implements TimedItem {

        // 限时订单
        public String groupTitle = "";
        public String groupStart = "";
        public String period = "";
        public String quantity = "";
        public String startTime = "";
        public String endTime = "";
        public String ownerName = "";
        public String ownerId = "";
        public String remainText = "";
        public String extraText = "";

        public EquipmentInfo() {
            // Overrides the WP_Normal type and status 2 set by the WpInfo constructor, which runs
            // first.
            type = OrderType.Equipment_Time;
            tradeType = 0;
            status = 1;
        }

        @Override
        public String getGroupTitle() {
            return groupTitle;
        }

        @Override
        public String getGroupStart() {
            return groupStart;
        }

        public void setPeriod(String value) {
            // Null and empty input both become the empty string.
            period = value == null || value.equals("") ? "" : value;
        }

        public void setQuantity(String value) {
            // A missing quantity defaults to "1".
            quantity = value == null || value.equals("") ? "1" : value;
        }

        @Override
        public String getGroupInfo() {
            // groupTitle is read as a number and combined with period and quantity.
            return AppUtils.formatWithUnit(NumberUtils.parseInt(getGroupTitle()), period, quantity);
        }

        @Override
        public String getDescription() {
            return "" + getGroupInfo();
        }

        @Override
        public String getUnitPriceText() {
            // Appends "/" and the unit name to the base price text when a unit is set.
            String priceText = super.getUnitPriceText();
            if (unitName.length() > 0) {
                priceText += "/" + unitName;
            }
            return priceText;
        }
    }

    public static class BidInfo extends OrderInfo implements TimedItem {
        // 竞拍
        public String bidder = "";
        public String bidPrice = "";
        public String groupStart = "";
        public String bidTime = "";
        public String bidStatus = "";
        public String bidNote = "";
        public String bidEndTime = "";
        public String bidResult = "";
        public String bidRemark = "";
        public String groupTitle = "";

        /**
         * Null until the first addItem call.
         */
        public ArrayList<SortedParamMap> items;

        public BidInfo() {
            type = OrderType.Bid;
        }

        public void addItem(SortedParamMap map) {
            if (items == null) {
                items = new ArrayList<SortedParamMap>();
            }
            items.add(map);
        }

        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public SortedParamMap getItem(int index) {
            // With no items this returns null for any index; once the list exists, an index
            // outside 0 to getItemCount()-1 throws IndexOutOfBoundsException from ArrayList.get.
            return items == null ? null : items.get(index);
        }

        @Override
        public String getGroupTitle() {
            return groupTitle;
        }

        @Override
        public String getGroupStart() {
            return groupStart;
        }

        @Override
        public String getGroupInfo() {
            // The group title is parsed as a number; only a positive value is passed to
            // formatDuration, otherwise an empty string is used.
            int itemCount = NumberUtils.parseInt(getGroupTitle());
            return String.format("", itemCount > 0 ? AppUtils.formatDuration(itemCount) : "");
        }

        @Override
        public String getDescription() {
            return "";
        }
    }

    public static class CustomEquipInfo extends EquipmentInfo implements TimedItem {
        /**
         * Both index fields stay at -1 until a caller assigns them.
         */
        public int cycleIndex = -1;
        public int attrCycle = -1;
        public int count = 0;
        /**
         * Created with the object, so the attribute methods never meet a null list; getAttribute
         * throws on an out-of-range index.
         */
        private ArrayList<EquipAttribute> attributes = new ArrayList<EquipAttribute>();

        public CustomEquipInfo() {
            // Runs after the WpInfo and EquipmentInfo constructors, so the final type is
            // CustomEquip_Time.
            type = OrderType.CustomEquip_Time;
            tradeType = 0;
            status = 1;
        }

        public int getCount() {
            return count;
        }

        @Override
        public String getDescription() {
            return "" + getGroupInfo();
        }

        public void addAttribute(EquipAttribute attributeInfo) {
            attributes.add(attributeInfo);
        }

        public void clearAttributes() {
            attributes.clear();
        }

        public int getAttributeCount() {
            return attributes.size();
        }

        public EquipAttribute getAttribute(int index) {
            return attributes.get(index);
        }

        public static class EquipAttribute {
            public String attrName = "";
            public String attrValue = "";
            public String attrCode = "";
            public String price = "";
            public String attrLevel = "";
            public String attrExtra = "";
            public boolean attrFlag = false;
            public String attrType = "";
            public String attrKey = "";
            public boolean attrHidden = false;
            public String attrRange = "";
            public String attrRule = "";
            public String attrSuffix = "";
            public String attrPrefix = "";
            public String unit = "";
            public String unitQty = "";
            public boolean attrRequired = false;
            public int time;
            public boolean multiQty;
            public int buyQty;
            public int totalQty;

            /**
             * Integer division of price by unitQty, e.g. price "100" and unitQty "3" give 33; when
             * unitQty parses to 0 or less, the whole price is returned.
             */
            public int getAverage() {
                int p = NumberUtils.parseInt(price);
                int uq = NumberUtils.parseInt(unitQty);
                return uq > 0 ? p / uq : p;
            }

            public String getPriceText() {
                int p = NumberUtils.parseInt(price);
                return AppUtils.formatWithUnit(p, unit, unitQty);
            }

            public void setUnit(String value) {
                this.unit = value == null || value.equals("") ? "" : value;
            }

            public void setUnitQty(String value) {
                // As in EquipmentInfo.setQuantity, a missing quantity becomes "1".
                this.unitQty = value == null || value.equals("") ? "1" : value;
            }
        }
    }

    public static class GoldenInfo extends OrderInfo {
        public String goldAmount = "";
        public String goldNote = "";
        public String goldUnit = "";
        /**
         * Stays at -1 until a caller sets a price.
         */
        public float goldPrice = -1.0f;

        public GoldenInfo() {
            type = OrderType.Golden;
        }

        public String getGoldenText() {
            // While goldUnit still holds its initial empty literal, the unit is taken from the
            // game item found by category and subCategory and stored in goldUnit for later calls;
            // if no item is found, it stays empty.
            if (goldUnit == "") {
                GameItem item = GameApp.getGameSource(null).getDuanWei(category, subCategory);
                if (item != null) {
                    goldUnit = item.getDisplayUnit();
                }
            }
            // A zero amount uses a format that takes only the unit.
            if (NumberUtils.parseInt(goldAmount) == 0) {
                return String.format("", goldUnit);
            }
            return String.format("", NumberUtils.formatPriceString(goldAmount, false), goldUnit);
        }
    }

    public static class CDKeyInfo extends OrderInfo{
        public String cdKey = "";

        public CDKeyInfo(){
            type = OrderType.CDKey;
            // 20 is one of the statuses that getPayHint treats like 0 and 2.
            status = 20;
        }

        @Override
        public String getDescription(){
            return "";
        }
    }

    public static interface TimedItem {
        /**
         * Implemented by EquipmentInfo, BidInfo and CustomEquipInfo.
         */
        final static String TAG = "TimeInfo";

        public String getGroupTitle();

        public String getGroupStart();

        public String getGroupInfo();

    }

    //region Constants
    public enum OrderType {
        /**
         * None stays on plain OrderInfo objects; each subclass constructor picks another value.
         */
        None,
        Golden,
        WP_Normal,
        Equipment_Time,
        CustomEquip_Time,
        Bid,
        CDKey
    }
    //endregion

    //region Locals
    public OrderType type = OrderType.None;
    public int tradeType = 0;
    /**
     * Stays at -1 until a subclass constructor or caller sets it; parseInto reads it to pick which
     * deposit field to load, and getPayHint reads it to choose the hint.
     */
    public int status = -1;
    public String remark = "";
    public String smallRank = "0";
    public String title = "";
    public String category = "";
    public String subCategory = "";
    public String dbNo = "";
    public String stock = "";
    public String unitPrice = "";
    public String totalPrice = "";
    /**
     * Read as a number by getWpText.
     */
    public String unitQty = "";
    public String minQty = "";
    public String unitName = "";// 单位说明
    public String seller = "";
    public String sellerUuid = "";
    public int mallRecommend = 0;
    public int mallVip = 0;
    public String tag = "";
    public String unitText = "";
    public String credit = ""; // 信誉
    public String rank = "";
    public String sellerZhenying = ""; // 阵营
    public String sellerServer = "";
    public String sellerRegion = ""; // 大区
    public String sellerGameOs = ""; // 游戏系统
    public String deposit = "";
    public String depositDdsafe = "";
    public String saleQty = "";
    public String orderSuccess = "";
    public String orderCancel = "";
    public String createDate = "";
    public String saleStartTime = "";
    public String saleEndTime = "";
    public boolean limited = false;
    public String limitQty = "";
    public int discountType = 0;
    public String discountOriginalPrice = "";
    public boolean buyDiscount = false;
    public boolean buyExtraDeposit = false;
    public boolean hasExtraDd = false;
    public boolean placing = false;
    public String mallDiscMsg = "";
    public String mallDiscDetail = "";
    //endregion

    //region Public Methods
    @Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone makes a shallow copy, so the items and attributes lists of subclasses
            // are shared between the copy and the original.
            o = (OrderInfo) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    public String getPayHint() {
        // Statuses 0, 2 and 20 use the no-stock deposit, status 1 uses the completion deposit, and
        // any other status gives an empty hint; in each branch, a deposit that parses to 0 or less
        // falls back to the rule text. Example: status 1 with deposit "0" returns the description
        // for TYPE_DEPOSIT_COMPLETE.
        if (status == 2 || status == 0 || status == 20) {
            if (NumberUtils.parseInt(deposit) > 0) {
                return String.format("", deposit);
            } else {
                return RuleConfig.getPenaltyDescription(RuleConfig.TYPE_DEPOSIT_NOSTOCK);
            }
        } else if (status == 1) {
            if (NumberUtils.parseInt(deposit) > 0) {
                return String.format("",
                        RuleConfig.getPenaltyName(RuleConfig.TYPE_DEPOSIT_COMPLETE), deposit);
            } else {
                return RuleConfig.getPenaltyDescription(RuleConfig.TYPE_DEPOSIT_COMPLETE);
            }
        } else {
            return "";
        }
    }

    public String getTitleText() {
        return String.format("", title);
    }

    public String getTotalPriceText() {
        // The app-wide raw display setting bypasses formatPriceString.
        if (GameApp.isRawPriceDisplay()) {
            return "" + totalPrice + "";
        }
        return NumberUtils.formatPriceString(totalPrice, true);
    }

    public String getUnitPriceText() {
        if (GameApp.isRawPriceDisplay()) {
            return "" + unitPrice + "";
        }
        return NumberUtils.formatPriceString(unitPrice, true);
    }

    public static String getSellerTag(int state, int tagIndex, String category) {
        String text = "";
        // An out-of-range tagIndex leaves the label empty.
        if (tagIndex >= 0 && tagIndex < statusLabels.length) {
            text = statusLabels[tagIndex];
        }

        // Fully qualified because that class shares this class's simple name.
        if (com.telralor.game.ui.user.order.OrderInfo.isFinishedState(state)) {
            return text;
        }

        // Only tag index 0 for an unfinished state can be replaced by the in-game trade label.
        if (tagIndex != 0) {
            return text;
        }

        GameConfig gameConfig = GameApp.getGameSource(null).getGameByCode(category);
        // Example: tagIndex 0, an unfinished state and a game config whose tradeTypeInGame is "2"
        // return statusLabels[2] instead of statusLabels[0].
        if (gameConfig != null && gameConfig.tradeTypeInGame.equals("2")) {
            // 游戏交易模式
            text = statusLabels[2];
        }
        return text;
    }

    /**
     * Subclasses override this; the base version returns an empty string.
     */
    public String getDescription() {
        return "";
    }
    //endregion
}
