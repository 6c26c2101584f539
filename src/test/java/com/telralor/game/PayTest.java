package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Payments;
import com.telralor.game.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay screen pays by balance, by an outside payment (recharge), and takes WeChat's result.
 * From the launcher to the main screen, logged in from the "Mine" page, whose items lead to the screens that open the
 * pay screen: fast take → open (the deposit), asset → recharge.
 */
public class PayTest extends BuyerSteps {

    /** Mine → fast take (秒接单) → open the service: the deposit screen, which pays the deposit of one slot. */
    private Activity depositScreen() {
        Activity service = openFromMine(main, R.id.personal_game_second_jiedan);
        click(service.findViewById(R.id.ll_open));
        return next(service);
    }

    /** The buyer, with the given balance, on the pay screen of the fast-take deposit. */
    private Activity depositPayScreen(float balance) {
        loggedInBuyer(balance);
        Activity deposit = depositScreen();
        click(deposit.findViewById(R.id.tv_openSecondPay));
        return payScreen(deposit);
    }

    /** Recharge screen → amount → the pay screen with the given outside payment chosen. */
    private Activity rechargeWith(String amount, int payTypeRow) {
        Activity pay = payScreen(recharge(amount));
        choosePayment(pay, payTypeRow);
        click(pay.findViewById(R.id.pay_btn));
        return pay;
    }

    /** Mine → asset: the balance page, whose "recharge" pushes the recharge screen; the amount typed and sent. */
    private Activity recharge(String amount) {
        Activity recharge = openFromMine(main, R.id.personal_asset);
        click(recharge.findViewById(R.id.btn_right));
        assertTrue(recharge.findViewById(R.id.recharge_moneny_number).isShown());
        type(recharge, R.id.recharge_moneny_number, amount);
        click(recharge.findViewById(R.id.recharge_moneny_btn));
        return recharge;
    }

    /** Pay, and confirm with the login password as the pay screen asks. */
    private static void payWithPassword(Activity pay) {
        click(pay.findViewById(R.id.pay_btn));
        confirmPassword(PASSWORD);
    }

    private Payments.Payment lastPayment() {
        // The payment made last is the one the current test created.
        return server.state.payments.get(server.state.payments.size() - 1);
    }

    // Pay an amount by balance (the fast-take deposit of 200): the balance falls by it, the caller gets 260 / OK
    @Test
    public void payByBalanceLowersTheBalanceAndReturnsOk() {
        // With a balance of 500 and a deposit of 200, the balance should be 300 afterwards.
        Activity pay = depositPayScreen(500);
        assertEquals("200.00元", ((TextView) pay.findViewById(R.id.total_pay_amount)).getText().toString());

        payWithPassword(pay);

        waitUntil("the pay screen closes", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(300f, buyer.balance, 0.001f);
        Payments.Payment p = lastPayment();
        assertEquals("balancepay", p.payment);
        assertEquals(200f, p.amount, 0.001f);
        assertTrue(p.paid);
        // A balance payment is recorded in the ledger as a purchase.
        assertEquals("buy", server.state.ledger.get(0).kind);
    }

    // The 200 deposit paid 45 by balance and 155 by UnionPay buys the one slot
    @Test
    public void balanceAndOutsidePaymentTogetherBuyTheWhole() {
        // A balance of 45 covers part of the 200 deposit; the remaining 155 goes to the outside
        // payment.
        Activity pay = depositPayScreen(45);
        assertEquals("155.00元", text(pay, R.id.pay_amount));
        choosePayment(pay, R.id.pay_type_unionpay_ll);
        payWithPassword(pay);
        // UnionPay's screen is not run here; the payment is completed on the server directly.
        unionPayOpened(pay);

        Payments.complete(server, lastPayment().payNo);
        // Completing the payment uses up the 45 of balance and buys one slot.
        assertEquals(0f, buyer.balance, 0.001f);
        assertEquals(1, buyer.maxJiedanCount);
    }

    // The server refuses a balance payment the balance no longer covers, and the screen says why
    @Test
    public void tooLittleBalanceIsRefused() {
        Activity pay = depositPayScreen(500);
        // The balance is lowered after the pay screen opened, so only the server's check can
        // refuse the payment.
        buyer.balance = 150;   // spent elsewhere meanwhile

        payWithPassword(pay);

        waitToast("余额不足");
        assertFalse(pay.isFinishing());
        assertEquals(150f, buyer.balance, 0.001f);
        // A refused payment leaves no ledger entry.
        assertTrue(server.state.ledger.isEmpty());
    }

    // Recharge by UnionPay; the provider reports the payment paid (the test's own call): the balance rises
    @Test
    public void rechargeByOutsidePaymentRaisesTheBalance() {
        loggedInBuyer(0);
        Activity pay = rechargeWith("50", R.id.pay_type_unionpay_ll);
        ShadowActivity.IntentForResult unionPay = unionPayOpened(pay);
        Payments.Payment p = lastPayment();
        assertEquals("upay", p.payment);
        assertEquals(2, p.type);
        // The pay number is handed to UnionPay as "paydata".
        assertEquals(p.payNo, unionPay.intent.getStringExtra("paydata"));

        // The payment is marked paid on the server before UnionPay's answer arrives, so the
        // balance has already risen when the pay screen handles "success".
        Payments.complete(server, p.payNo);
        PayActivity.setNextResult("success");
        unionPayAnswers(pay, unionPay);

        waitUntil("the pay screen closes", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(50f, buyer.balance, 0.001f);
        assertEquals("recharge", server.state.ledger.get(0).kind);
        // the app reads the new balance (/money/get_money2), e.g. on the fast-take deposit screen
        Activity deposit = depositScreen();
        // The balance is shown as a plain float ("50.0"), not in the two-decimal "元" format.
        waitUntil("the new balance shown", () -> "50.0".equals(text(deposit, R.id.tv_availableDeposit)));
    }

    // An amount too long for a whole number is refused as a wrong amount, as one under 10 is
    @Test
    public void anAmountTooLongForANumberIsRefused() {
        loggedInBuyer(0);
        // The amount 99999999999 is larger than Integer.MAX_VALUE (2147483647).
        recharge("99999999999");
        waitToast("请输入正确的充值金额！");
        // The amount is refused before any payment is created.
        assertTrue(server.state.payments.isEmpty());
    }

    // A cancelled outside payment leaves the balance as it was
    @Test
    public void cancelledOutsidePaymentLeavesTheBalance() {
        loggedInBuyer(20);
        Activity pay = rechargeWith("50", R.id.pay_type_unionpay_ll);

        unionPayAnswers(pay, unionPayOpened(pay));   // the stand-in answers "cancel"

        waitToast("支付失败");
        assertFalse(pay.isFinishing());
        // The payment record exists but stays unpaid.
        assertFalse(lastPayment().paid);
        assertEquals(20f, buyer.balance, 0.001f);
    }

    /** The pay screen opened UnionPay's pay screen for request code 10. */
    private static ShadowActivity.IntentForResult unionPayOpened(Activity pay) {
        waitUntil("UnionPay opened", () -> {
            // peek does not consume the start, so other starts are left in place while waiting;
            // the matching one is taken below.
            ShadowActivity.IntentForResult latest = shadowOf(pay).peekNextStartedActivityForResult();
            return latest != null && latest.intent.getComponent().getClassName().equals(PayActivity.class.getName());
        });
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        // The pay screen expects UnionPay's answer under request code 10.
        assertEquals(10, started.requestCode);
        return started;
    }

    /** UnionPay's pay screen runs and its answer goes back to the pay screen. */
    private static void unionPayAnswers(Activity pay, ShadowActivity.IntentForResult started) {
        Activity unionPay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        // Robolectric does not pass results between activities, so UnionPay's result is handed to
        // the pay screen here.
        shadowOf(pay).receiveResult(started.intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        // This runs the pay screen's handling of that result.
        idle();
    }

    // WeChat's pay result comes back through WXPayEntryActivity and its broadcast reaches the pay screen
    @Test
    public void weChatResultReachesThePayScreen() {
        loggedInBuyer(0);
        // the WeChat-pay assistant app is installed on the phone
        PackageInfo assistant = new PackageInfo();
        assistant.packageName = "com.telralor.game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(assistant);

        Activity pay = rechargeWith("30", R.id.pay_type_wxpay_ll);
        Intent payResult = new Intent("com.telralor.game.wxapi.WXPayEntryActivity");
        // The pay screen registers a receiver for this action when it asks WeChat to pay, so the
        // payment exists by then.
        waitUntil("WeChat pay requested", () -> shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(payResult));
        assertEquals("wxpay", lastPayment().payment);
        Payments.complete(server, lastPayment().payNo);

        // WeChat calls back the entry activity with the pay result, through the SDK's message channel
        PayResp resp = new PayResp();
        // errCode 0 is the WeChat SDK's success code.
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Robolectric records the activity start instead of launching it, so the entry activity is
        // built by hand from that intent.
        Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, callback).setup().get();
        // The entry activity forwards the result and finishes at once.
        assertTrue(entry.isFinishing());

        waitUntil("the pay screen closes", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(30f, buyer.balance, 0.001f);
    }
}
