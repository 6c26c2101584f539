package com.telralor.game;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.Orders;
import com.telralor.game.server.Payments;
import com.telralor.game.server.User;
import com.telralor.game.ui.component.pulltorefresh.PullToRefreshListView;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.user.PersonalWithdrawInfoEditFgt;
import com.telralor.game.ui.user.balance.AddBankcardFragment;
import com.telralor.game.ui.user.balance.AllbanksFragment;
import com.telralor.game.ui.user.balance.BalanceActivity;
import com.telralor.game.ui.user.balance.BalanceFragment;
import com.telralor.game.ui.user.balance.BillDetailFgt;
import com.telralor.game.ui.user.balance.DepositBalanceTransferFgt;
import com.telralor.game.ui.user.balance.ListOfBankFragment;
import com.telralor.game.ui.user.balance.MallDepositDetailFgt;
import com.telralor.game.ui.user.balance.TransitDetailFgt;
import com.telralor.game.ui.user.balance.UsedDepositDetailFgt;
import com.telralor.game.ui.user.balance.WithdrawMoneyFragment;
import com.telralor.game.ui.user.balance.WithdrawOtherSettingFragment;
import com.telralor.game.ui.user.seller.SellerShopInfoFrag;
import com.telralor.game.util.AppUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The balance page and its bills and order lists, moving money between balance and commodity
 * deposit, withdrawing (bank card, Alipay) with the withdraw password, adding a bank card, applying for a seller shop.
 * From the launcher to the main screen, logged in from the Mine page, whose "asset" item opens the balance page.
 */
public class MoneyTest extends BuyerSteps {
    private static final String TRADE_PASSWORD = "246810";
    private User me;

    /** What a withdrawal needs: the withdraw information given and the withdraw password set (set on the server). */
    private void readyToWithdraw() {
        me.profile.put("real_name", "张三");
        me.profile.put("idcard", "110101199001011234");
        me.tradePasswordSign = AppUtils.sign(TRADE_PASSWORD);
    }

    /** The "asset" item of the Mine page: BalanceActivity on the balance page, loaded. */
    private Activity balancePage() {
        Activity balance = openFromMine(main, R.id.personal_asset);
        assertTrue(balance instanceof BalanceActivity);
        waitUntil("the balance shown", () -> text(top(balance), R.id.personal_can_withdraw_moneny).length() > 0);
        return balance;
    }

    /** The balance page's "withdraw" → the withdraw screen, its balance loaded. */
    private Activity withdrawScreen() {
        Activity balance = balancePage();
        click(top(balance).findViewById(R.id.btn_left));
        waitUntil("the withdraw screen", () -> topFragment(balance) instanceof WithdrawMoneyFragment
                && text(top(balance), R.id.tv_summoney).length() > 0);
        return balance;
    }

    /** Clicks a view of the screen on top and waits for the screen it pushes. */
    private static void open(Activity a, int id, Class<? extends Fragment> screen) {
        click(top(a).findViewById(id));
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(topFragment(a)));
    }

    /** Waits until the screen's loading overlay is gone. */
    private static void loaded(Activity a) {
        waitUntil("the screen loaded", () -> inWindow(a, R.id.loading_popwnd_overlay_text) == null);
    }

    private static void back(Activity a) {
        a.onBackPressed();
        idle();
    }

    /** The list's rows, once it shows the given number. */
    private static ListView rows(ListView list, int count) {
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getChildCount() == count);
        return list;
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Picks an entry of a drop-down selector (SuperAutoComplete): tap it, tap the entry in its drop-down list. */
    private static void pick(SuperAutoComplete selector, int entry) {
        click(selector);
        assertTrue(selector.isPopupShowing());
        View content = latestPopup().getContentView();
        ListView list = (ListView) (content instanceof ListView ? content : ((android.view.ViewGroup) content).getChildAt(0));
        waitUntil("the drop-down entries", () -> list.getChildCount() > entry);
        clickRow(list, entry);
    }

    // The balance page shows my balance (a recharge in it), the price and held deposits of the order I work
    // on; the bills list the recharge, the order lists list the order
    @Test
    public void balanceAndBillsShowTheRechargeAndTheOrderIWorkOn() throws Exception {
        me = worker(PHONE);
        main = startToMain();
        logIn(main, PHONE, PASSWORD);
        String payNo = call(me, "/pay/get_pay_no", "payment", "upay", "amount", "50", "type", "2").getString("payno");
        Payments.complete(server, payNo);
        registerOnServer("13900000002", PASSWORD);
        post("/user/login", "accid", Accounts.md5("13900000002"), "password", Accounts.md5(PASSWORD));
        buyer = user("13900000002");
        buyer.balance = 100;
        Orders.Order order = takenOrder(me);
        String deposit = String.format("%.2f元", order.depositDdsafe + order.depositComplete);

        Activity balance = balancePage();
        assertEquals(String.format("%.2f元", me.balance), text(top(balance), R.id.personal_can_withdraw_moneny));
        assertEquals(String.format("%.2f元", order.price), text(top(balance), R.id.personal_transit_money));
        assertEquals("0.00元", text(top(balance), R.id.personal_available_deposit));
        assertEquals(deposit, text(top(balance), R.id.personal_used_deposit));
        assertEquals("0.00元", text(top(balance), R.id.personal_mall_deposit));

        open(balance, R.id.look_moneny_detail_ll, BillDetailFgt.class);
        View rechargeTab = ((ViewPager) top(balance).findViewById(R.id.pager_order)).getChildAt(0);
        ListView bills = rows(((PullToRefreshListView) rechargeTab.findViewById(R.id.pulltorefresh_lv)).getRefreshableView(), 1);
        assertEquals("50.00元", rowText(bills, 0, R.id.bill_amount));
        assertEquals("50.00", ((TextView) rechargeTab.findViewById(R.id.total_money)).getText().toString());
        back(balance);

        open(balance, R.id.personal_goods_transit_ll, TransitDetailFgt.class);
        ListView transit = rows((ListView) top(balance).findViewById(R.id.product_game_lv), 1);
        assertEquals(order.orderNo, rowText(transit, 0, R.id.lv_item_title));
        assertEquals(String.format("在途资金: %.2f元", order.price), rowText(transit, 0, R.id.lv_item_subtitle));
        back(balance);

        open(balance, R.id.personal_used_deposit_ll, UsedDepositDetailFgt.class);
        ListView used = rows((ListView) top(balance).findViewById(R.id.product_game_lv), 1);
        assertEquals(order.orderNo, rowText(used, 0, R.id.lv_item_title));
        assertEquals("使用保证金: " + (int) (order.depositDdsafe + order.depositComplete) + "元",
                rowText(used, 0, R.id.lv_item_subtitle));
        // the loading mask goes once the list is in
        assertFalse(latestPopup().isShowing());
        back(balance);

        open(balance, R.id.personal_mall_deposit_ll, MallDepositDetailFgt.class);
        waitUntil("no mall deposit", () -> top(balance).findViewById(R.id.goods_error_info_ll).getVisibility() == View.VISIBLE);
    }

    // 30 of the balance to the commodity deposit, then 10 back
    @Test
    public void moneyMovesBetweenBalanceAndDeposit() {
        loggedInBuyer(100);
        me = buyer;
        Activity balance = balancePage();
        open(balance, R.id.personal_available_deposit_ll, DepositBalanceTransferFgt.class);
        View transfer = top(balance);

        type(balance, R.id.transfer_amount, "30");
        click(transfer.findViewById(R.id.btn_ok));
        waitUntil("the new balance", () -> text(top(balance), R.id.balance_money).equals("70.00元"));
        assertEquals("30.00元", text(top(balance), R.id.available_deposit_money));

        pick((SuperAutoComplete) transfer.findViewById(R.id.transfer_mode), 1);
        type(balance, R.id.transfer_amount, "10");
        click(transfer.findViewById(R.id.btn_ok));
        waitUntil("the new balance", () -> text(top(balance), R.id.balance_money).equals("80.00元"));
        assertEquals("20.00元", text(top(balance), R.id.available_deposit_money));
        assertEquals(80f, me.balance, 0.001f);
        assertEquals(20f, me.availableDeposit, 0.001f);

        back(balance);
        waitUntil("the balance page refreshed", () -> text(top(balance), R.id.personal_can_withdraw_moneny).equals("80.00元"));
    }

    // The withdraw information first (asked for on the first withdrawal), then 0.50 to my bank card with the
    // withdraw password
    @Test
    public void withdrawToBankCard() {
        loggedInBuyer(100);
        me = buyer;
        me.tradePasswordSign = AppUtils.sign(TRADE_PASSWORD);
        call(me, "/bank/add_user_bank", "bank_id", "3", "real_name", "张三", "card_no", "6225880212345678",
                "sheng", "广东", "xian", "深圳", "address", "南山支行");
        Activity balance = balancePage();

        click(top(balance).findViewById(R.id.btn_left));
        waitUntil("the withdraw information asked for", () -> inWindow(balance, R.id.confirm_tip) != null);
        click(inWindow(balance, R.id.confirm_tip).getRootView().findViewById(R.id.confirm_ok));
        waitUntil("the withdraw information screen", () -> topFragment(balance) instanceof PersonalWithdrawInfoEditFgt);
        loaded(balance);
        type(balance, R.id.withdraw_info_real_name, "张三");
        type(balance, R.id.withdraw_info_idcard, "110101199001011234");
        click(top(balance).findViewById(R.id.withdraw_info_save));
        waitToast("取现信息已保存");
        assertEquals("张三", me.profile.get("real_name"));

        click(top(balance).findViewById(R.id.btn_left));
        waitUntil("the withdraw screen", () -> topFragment(balance) instanceof WithdrawMoneyFragment
                && text(top(balance), R.id.tv_summoney).length() > 0);
        assertEquals("100.00", text(top(balance), R.id.tv_summoney));
        waitUntil("my bank card", () -> top(balance).findViewById(R.id.bankcard_choose).getVisibility() == View.VISIBLE);
        assertEquals("招商银行", text(top(balance), R.id.tv_bankkinds));
        assertEquals("5678", text(top(balance), R.id.tv_last4number));

        type(balance, R.id.edit_writemoney, "0.50");
        click(top(balance).findViewById(R.id.btn_suretixian));
        confirmPassword(TRADE_PASSWORD);

        waitToast("取现成功, 手续费0.00");
        assertEquals(99.5f, me.balance, 0.001f);
        Payments.LedgerEntry withdrawal = server.state.ledger.get(server.state.ledger.size() - 1);
        assertEquals("withdraw", withdrawal.kind);
        assertEquals(0.5f, withdrawal.amount, 0.001f);
        waitUntil("the balance page refreshed", () -> topFragment(balance) instanceof BalanceFragment
                && text(top(balance), R.id.personal_can_withdraw_moneny).equals("99.50元"));
    }

    // More than the balance: the withdraw screen refuses it as it is typed (a lone point, typed first, is taken as
    // no amount yet); and the server refuses an amount the balance no longer covers
    @Test
    public void withdrawingMoreThanTheBalanceIsRefused() {
        loggedInBuyer(100);
        me = buyer;
        readyToWithdraw();
        call(me, "/bank/add_user_bank", "bank_id", "1", "real_name", "张三", "card_no", "6222020200112233",
                "sheng", "北京", "address", "西单支行");
        Activity balance = withdrawScreen();
        waitUntil("my bank card", () -> top(balance).findViewById(R.id.bankcard_choose).getVisibility() == View.VISIBLE);

        type(balance, R.id.edit_writemoney, ".");
        type(balance, R.id.edit_writemoney, "300");
        waitToast("超过可提现金额，请重新输入");
        assertFalse(top(balance).findViewById(R.id.btn_suretixian).isEnabled());

        type(balance, R.id.edit_writemoney, "80");
        me.balance = 50;   // spent elsewhere meanwhile
        click(top(balance).findViewById(R.id.btn_suretixian));
        confirmPassword(TRADE_PASSWORD);
        waitToast("提现金额超过可提现余额");
        assertEquals(50f, me.balance, 0.001f);
        assertTrue(server.state.ledger.isEmpty());
    }

    // A wrong withdraw password is refused (withdrawing to an Alipay account set up on the withdraw screen)
    @Test
    public void wrongWithdrawPasswordIsRefused() {
        loggedInBuyer(100);
        me = buyer;
        readyToWithdraw();
        Activity balance = withdrawScreen();

        pick((SuperAutoComplete) top(balance).findViewById(R.id.ed_withdraw_type), 1);
        waitUntil("no Alipay account yet", () -> top(balance).findViewById(R.id.bankcard_add_hint_ll).getVisibility() == View.VISIBLE);
        open(balance, R.id.bankcard_add_hint_ll, WithdrawOtherSettingFragment.class);
        type(balance, R.id.tv_current_account, "zhangsan@example.com");
        click(top(balance).findViewById(R.id.btn_ok));
        waitUntil("back on the withdraw screen", () -> topFragment(balance) instanceof WithdrawMoneyFragment);
        assertEquals("zhangsan@example.com", text(top(balance), R.id.tv_bankkinds));

        type(balance, R.id.edit_writemoney, "10");
        click(top(balance).findViewById(R.id.btn_suretixian));
        confirmPassword("135790");

        waitToast("提现密码错误");
        assertEquals(100f, me.balance, 0.001f);
        assertTrue(server.state.ledger.isEmpty());
        assertEquals("alipay", me.accounts.get(0).kind);
    }

    /** Withdraw screen → (no bank card yet) my bank cards → add a bank card. */
    private Activity addBankcardScreen() {
        loggedInBuyer(100);
        me = buyer;
        readyToWithdraw();
        Activity balance = withdrawScreen();
        waitUntil("no bank card yet", () -> top(balance).findViewById(R.id.bankcard_add_hint_ll).getVisibility() == View.VISIBLE);
        open(balance, R.id.bankcard_add_hint_ll, ListOfBankFragment.class);
        waitUntil("the empty card list", () -> top(balance).findViewById(R.id.bank_list_empty).getVisibility() == View.VISIBLE);
        open(balance, R.id.btn_add_bankcard, AddBankcardFragment.class);
        return balance;
    }

    // A card added through my bank cards (bank picked from the bank list) is listed, and picking it makes it
    // the card the withdraw screen withdraws to
    @Test
    public void addedBankCardIsListedAndPicked() {
        Activity balance = addBankcardScreen();
        type(balance, R.id.edit_addbank_name, "张三");
        open(balance, R.id.linear_addbankcard_bankkinds, AllbanksFragment.class);
        ListView banks = rows((ListView) top(balance).findViewById(R.id.listV_allbanks_show), 3);
        assertEquals("中国建设银行", rowText(banks, 1, R.id.tv_allbanks_banks));
        clickRow(banks, 1);
        waitUntil("the bank picked", () -> topFragment(balance) instanceof AddBankcardFragment
                && text(top(balance), R.id.tv_addbank_showbank).equals("中国建设银行"));
        type(balance, R.id.edit_addbank_cardword, "6217000010002000123");
        type(balance, R.id.edit_addbank_sheng, "江苏");
        type(balance, R.id.edit_addbank_xian, "南京");
        type(balance, R.id.edit_addbank_address, "鼓楼支行");
        click(top(balance).findViewById(R.id.btn_addbank_tianjia));

        waitUntil("back on my bank cards", () -> topFragment(balance) instanceof ListOfBankFragment);
        ListView cards = rows((ListView) top(balance).findViewById(R.id.bank_list_lv), 1);
        assertEquals("中国建设银行", rowText(cards, 0, R.id.lv_item_title));
        assertEquals("621700*********0123", rowText(cards, 0, R.id.lv_item_subtitle));
        com.telralor.game.server.Money.Account card = me.accounts.get(0);
        assertEquals("南京", card.xian);
        assertEquals(2, card.bankId);

        clickRow(cards, 0);
        waitUntil("back on the withdraw screen", () -> topFragment(balance) instanceof WithdrawMoneyFragment);
        assertEquals("中国建设银行", text(top(balance), R.id.tv_bankkinds));
        assertEquals("0123", text(top(balance), R.id.tv_last4number));
    }

    // A card number left empty is refused before anything is sent
    @Test
    public void emptyCardNumberIsRefusedBeforeAnyRequest() {
        Activity balance = addBankcardScreen();
        type(balance, R.id.edit_addbank_name, "张三");
        open(balance, R.id.linear_addbankcard_bankkinds, AllbanksFragment.class);
        clickRow(rows((ListView) top(balance).findViewById(R.id.listV_allbanks_show), 3), 0);
        waitUntil("the bank picked", () -> topFragment(balance) instanceof AddBankcardFragment);
        type(balance, R.id.edit_addbank_sheng, "江苏");
        type(balance, R.id.edit_addbank_address, "鼓楼支行");

        click(top(balance).findViewById(R.id.btn_addbank_tianjia));

        waitToast("请输入银行卡号！");
        settle();
        assertTrue(topFragment(balance) instanceof AddBankcardFragment);
        assertTrue(me.accounts.isEmpty());
    }

    // The seller shop application, from its item on the Mine page, with the withdraw information it asks for
    @Test
    public void sellerShopApplicationIsSent() {
        loggedInBuyer(0);
        me = buyer;
        Activity shop = openFromMine(main, R.id.personal_shop_ll);
        type(shop, R.id.shop_name, "三哥代练");
        type(shop, R.id.product_content, "王者荣耀专业上分，安全快速");
        click(top(shop).findViewById(R.id.btn_ok));
        waitUntil("the withdraw information screen", () -> topFragment(shop) instanceof PersonalWithdrawInfoEditFgt);
        loaded(shop);

        type(shop, R.id.withdraw_info_real_name, "张三");
        type(shop, R.id.withdraw_info_idcard, "110101199001011234");
        click(top(shop).findViewById(R.id.withdraw_info_save));

        waitToast("开店申请已提交");
        assertEquals("三哥代练", me.shopName);
        assertEquals("王者荣耀专业上分，安全快速", me.shopDesc);
        assertEquals("张三", me.profile.get("real_name"));
        assertTrue(topFragment(shop) instanceof SellerShopInfoFrag);
    }
}
