package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.telralor.game.esports.R;
import com.telralor.game.master.pay.PromotionStore;
import com.telralor.game.qrcode.CaptureActivity;
import com.telralor.game.qrcode.encode.QrCodeUtil;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.Orders;
import com.telralor.game.server.User;
import com.telralor.game.ui.login.RegisterActivity;
import com.telralor.game.ui.promotioner.PromotionQRCodeCreatorFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user registered from the promoter's register code brings him the income of that user's orders,
 * moved to the balance; promoter QR codes made on the promoter page and read back by the scan screen (the camera's
 * album button hands it the saved picture); a code of something else is refused. The promoter page and the scan
 * screen open from their items on the Mine page.
 */
public class PromotionTest extends WorkerSteps {
    /**
     * A number other than PHONE, so the promoter and the new user are two separate accounts.
     */
    private static final String PROMOTER = "13900139000";

    /** The promoter, registered over HTTP, logged in from the Mine page. */
    private User loggedInPromoter() {
        registerOnServer(PROMOTER, PASSWORD);
        // Sets the inherited main field, which the tests pass to openFromMine and scan.
        main = startWithData();
        logIn(main, PROMOTER, PASSWORD);
        return user(PROMOTER);
    }

    /**
     * The scan screen, from its item on the Mine page, reads the picture: its camera screen's album button picks the
     * file.
     */
    private static Activity scan(Activity main, File picture) {
        Activity scan = openFromMine(main, R.id.personal_scan_ll);
        Intent[] started = new Intent[1];
        // started records the intent, so returnResult can hand the capture's answer back to the
        // scan screen.
        final Activity capture = nextFor(scan, started);
        assertTrue(capture instanceof CaptureActivity);
        click(capture.findViewById(R.id.btn_album));
        ShadowActivity.IntentForResult album = shadowOf(capture).getNextStartedActivityForResult();
        // The album is asked for with ACTION_OPEN_DOCUMENT. The test answers it with the file's
        // uri instead of a document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, album.intent.getAction());
        shadowOf(capture).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The capture screen finishes once it has read a code from the picture.
        waitUntil("the code read", capture::isFinishing);
        returnResult(capture, scan, started[0]);
        return scan;
    }

    @Test
    public void userRegisteredFromTheRegisterCodeBringsIncomeThatMovesToBalance() throws Exception {
        // The device photos are needed by the register form that registerWorker fills in.
        RegisterTest.photosOnDevice();
        User promoter = loggedInPromoter();
        // Tapping the register-code item writes the QR picture to getQRCodeFile("qr_register"),
        // which is read back below.
        click(openFromMine(main, R.id.personal_promotioner_ll).findViewById(R.id.qrcode_register_ll));
        File picture = new File(PromotionQRCodeCreatorFrag.getQRCodeFile("qr_register"));

        // a new user scans the code and registers: the form carries the promoter's id, the server makes him his
        Activity register = next(scan(main, picture));
        assertTrue(register instanceof RegisterActivity);
        // The register code field holds the promoter's phone number, read from the scanned code.
        assertEquals(PROMOTER, text(register, R.id.register_tjcode));
        registerWorker(register, PHONE);
        waitUntil("the registration", register::isFinishing);
        buyer = user(PHONE);
        assertEquals(promoter.uuid, buyer.promoterUuid);

        // his paid order gives the promoter 10% of it
        post("/user/login", "accid", Accounts.md5(PHONE), "password", Accounts.md5(PASSWORD));
        // The balance is set on the server's user so that paidOrder can pay. Income of 8.00 at 10%
        // means an 80 order.
        buyer.balance = 100;
        Orders.Order order = paidOrder();
        final Activity page = openFromMine(main, R.id.personal_promotioner_ll);
        waitUntil("the income", () -> "8.00元".equals(text(page, R.id.promotion_income_tv)));

        // monthly income, then the month's orders
        click(page.findViewById(R.id.promotion_income_detail_ll));
        final ListView months = (ListView) top(page).findViewById(R.id.product_game_lv);
        // Two rows: a header showing the year, then the current month.
        waitUntil("the months", () -> months.getChildCount() == 2);
        Calendar now = Calendar.getInstance();
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(months.getChildAt(0), R.id.text));
        // Calendar.MONTH is zero-based, hence the +1 (January is 0 and is shown as 1).
        assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), text(months.getChildAt(1), R.id.lv_item_title));
        assertEquals("8.00", text(months.getChildAt(1), R.id.lv_item_subtitle));
        click(months.getChildAt(1));
        final ListView orders = (ListView) top(page).findViewById(R.id.product_game_lv);
        waitUntil("the month's orders", () -> orders.getChildCount() == 1);
        assertEquals(order.orderNo, text(orders.getChildAt(0), R.id.orderno));
        assertEquals("8.00", text(orders.getChildAt(0), R.id.income_tv));
        // Two backs leave the month's orders and then the months, back to the promoter page.
        page.onBackPressed();
        page.onBackPressed();
        idle();

        // 8 yuan to the balance
        click(page.findViewById(R.id.promotion_income_ll));
        final View transfer = top(page);
        assertEquals("8.00元", text(transfer, R.id.available_money));
        type(page, R.id.transfer_amount, "8");
        click(transfer.findViewById(R.id.btn_ok));
        waitUntil("the transfer", () -> "0.00元".equals(text(transfer, R.id.available_money)));
        // The promoter's balance on the server gains the 8 moved out of income.
        assertEquals(8f, promoter.balance, 0.001f);
        page.onBackPressed();
        // Returning to the promoter page reloads the income, now 0.00.
        waitUntil("the income reloaded", () -> "0.00元".equals(text(page, R.id.promotion_income_tv)));
    }

    @Test
    public void buyQrCodeReadBackKeepsThePromotionForTheGame() {
        User promoter = loggedInPromoter();
        Activity page = openFromMine(main, R.id.personal_promotioner_ll);
        click(page.findViewById(R.id.qrcode_buy_ll));
        final View setting = top(page);
        waitUntil("the game's channels", () -> setting.findViewById(R.id.qrcode_create_btn).isEnabled()
                && text(setting, R.id.category).length() > 0);
        assertEquals("英雄联盟", text(setting, R.id.game));
        assertEquals("排位代练", text(setting, R.id.category));
        click(setting.findViewById(R.id.qrcode_create_btn));
        File picture = new File(PromotionQRCodeCreatorFrag.getQRCodeFile("qr_buy"));
        // Creating the code writes its picture to the qr_buy file.
        assertTrue(picture.length() > 0);

        final Activity scan = scan(main, picture);
        waitUntil("the buy hint", () -> text(scan, R.id.buy_hint_text).length() > 0);
        assertEquals("好运到，马上下单，立即享受9折优惠!\n现在去购买代练吧 : 英雄联盟/排位代练", text(scan, R.id.buy_hint_text));
        // The promotion is kept under the game and category keys and carries the promoter's uuid.
        PromotionStore.PromotionInfo kept = GameApp.getPromotionStore(scan).loadPromotion("lol", "dd");
        assertEquals(promoter.uuid, kept.promoterId);
        // Reading a buy code starts no screen. The scan screen shows the hint itself.
        assertNull(nextIntent(scan));
    }

    @Test
    public void qrCodeOfSomethingElseIsRefused() throws Exception {
        main = startWithData();
        File picture = File.createTempFile("coupon", ".png");
        // The prefix is valid, but the type is coupon, which the scan screen does not accept.
        QrCodeUtil.saveQrCode(PromotionQRCodeCreatorFrag.URL_PREFIX + "{\"tuiguang_id\":\"" + PROMOTER + "\",\"type\":\"coupon\"}",
                280, 280, null, picture.getPath());

        Activity scan = scan(main, picture);
        assertEquals("无效的二维码!", text(scan, R.id.buy_hint_text));
        assertTrue(scan.findViewById(R.id.telralor_qrcode_ll).isShown());
        assertNull(nextIntent(scan));
        // A refused code keeps the scan screen open, showing its own QR section.
        assertFalse(scan.isFinishing());
    }
}
