/*
 * Drives the contact-us screen and the customer-service list against the test server, checking
 * results both on screen and in server.state. The donation crosses three activities: the contact
 * screen starts the pay screen for a result, and the pay screen starts the UnionPay activity. The
 * test then completes the payment on the server and hands each result back to its caller,
 * innermost first.
 */
package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telralor.game.esports.R;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.server.Messages;
import com.telralor.game.server.Payments;
import com.telralor.game.server.User;
import com.telralor.game.ui.pay.PayGoodsActivity;

import org.junit.Test;
import com.unionpay.uppay.PayActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact us (official site, feedback, donate), customer service. */
public class ContactTest extends MessageSteps {

    @Test
    public void contactUsTakesFeedbackAndADonation() {
        registerOnServer(PHONE, PASSWORD);
        User user = user(PHONE);
        user.balance = 50;
        Activity main = startToMain();
        logIn(main, PHONE, PASSWORD);
        final Activity contact = openFromMine(main, R.id.personal_conatct_us_ll);

        // the official site: the web screen loads the site's home page
        click(contact.findViewById(R.id.visit_official));
        Activity site = next(contact);
        // The web screen's container holds the WebView as its first child, so the loaded URL is
        // read from that child.
        WebView page = (WebView) ((ViewGroup) site.findViewById(R.id.webView)).getChildAt(0);
        assertEquals(HttpRequest.webBaseUrl, shadowOf(page).getLastLoadedUrl());

        // feedback
        click(contact.findViewById(R.id.personal_feedback_linearlayout));
        click(contact.findViewById(R.id.feedback_btn));     // nothing written: the server refuses, the form stays
        waitToast("请输入反馈内容");
        type(contact, R.id.feeback_info, "接单大厅希望能按价格排序");
        type(contact, R.id.feedback_phone, PHONE);
        type(contact, R.id.feedback_qq, "1234567");
        assertEquals("可以输入128个字", shownText(contact, R.id.input_tip));
        click(contact.findViewById(R.id.feedback_btn));
        waitToast("提交成功, 感谢您的反馈!");
        // Only the second submit is stored: one suggestion, with the typed text and QQ, filed
        // under the logged-in user's uuid.
        assertEquals(1, server.state.suggestions.size());
        Messages.Suggestion s = server.state.suggestions.get(0);
        assertEquals("接单大厅希望能按价格排序", s.msg);
        assertEquals("1234567", s.qq);
        assertEquals(user.uuid, s.uuid);

        // donate 10 through UnionPay; the provider reports it paid (the test's own call)
        click(contact.findViewById(R.id.personal_donate_linearlayout));
        type(contact, R.id.tip_amount, "10");
        type(contact, R.id.tip_reason_info, "加油");
        click(contact.findViewById(R.id.tip_seller_btn));
        // Robolectric records the pay screen's start instead of launching it, so the test starts
        // it itself from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(contact).getNextStartedActivityForResult();
        assertEquals(PayGoodsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Masking to the low 16 bits drops what the support library adds to the request code when
        // a fragment starts the activity, leaving the screen's own code, 260.
        assertEquals(260, started.requestCode & 0xffff);
        final Activity pay = start(started.intent);
        waitUntil("the pay screen loaded", () -> text(pay, R.id.subpay_user_balance).length() > 0);
        choosePayment(pay, R.id.pay_type_unionpay_ll);
        click(pay.findViewById(R.id.pay_btn));
        // Peeking leaves the recorded intent in place, so the condition can be polled; it is taken
        // on the next line once the UnionPay activity is the one started.
        waitUntil("UnionPay opened", () -> shadowOf(pay).peekNextStartedActivityForResult() != null
                && PayActivity.class.getName().equals(shadowOf(pay).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        ShadowActivity.IntentForResult unionPay = shadowOf(pay).getNextStartedActivityForResult();
        Payments.Payment p = server.state.payments.get(server.state.payments.size() - 1);
        assertEquals(PayConstants.TYPE_DONATE, p.type);
        assertEquals(10f, p.amount, 0.001f);
        // The payment is completed on the server before the result is delivered, so the pay screen
        // finds it paid when it reacts to the success result.
        Payments.complete(server, p.payNo);
        PayActivity.setNextResult("success");
        Activity unionPayScreen = Robolectric.buildActivity(PayActivity.class, unionPay.intent).setup().get();
        // Robolectric does not pass results between activities, so the UnionPay activity's result
        // code and intent are handed to the pay screen under the intent that started it.
        shadowOf(pay).receiveResult(unionPay.intent, shadowOf(unionPayScreen).getResultCode(), shadowOf(unionPayScreen).getResultIntent());
        idle();
        waitUntil("the pay screen closes", pay::isFinishing);
        assertTrue(p.paid);
        waitToast("支付成功");

        // The pay screen's result goes back to the contact screen the same way, which ends the
        // donation with its thank-you toast.
        shadowOf(contact).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        idle();
        waitToast("感谢您的支持");
        assertTrue(waitText(contact, "捐助我们").isShown());
    }

    @Test
    public void customerServiceShowsContactsAndOpensTheQqGroup() {
        Activity service = openFromMine(startToMain(), R.id.personal_open_bussiness);
        View row = rowOf(service, "客服小代");
        assertEquals("400-800-1234", text(row, R.id.phone_tv));
        assertEquals("800012345", text(row, R.id.qq_tv));
        assertEquals("工作时间: 每天 9:00-22:00", text(row, R.id.worktime_tv));

        click(row.findViewById(R.id.qq_addGroup));
        // The join button starts another app's activity, not a screen of this one, so the test
        // waits for the recorded start and checks its data URI, which carries the group link
        // URL-encoded.
        waitUntil("QQ to open the group", () -> shadowOf(service).peekNextStartedActivity() != null);
        Intent qq = shadowOf(service).getNextStartedActivity();
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Fk%3D123456789",
                qq.getDataString());
    }
}
