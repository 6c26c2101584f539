package com.telralor.game;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.User;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * My benefits: the red packet a new account gets is claimed from the "Mine" page, once; the page's count of
 * unclaimed benefits follows.
 */
public class BenefitsTest extends MessageSteps {

    @Test
    public void claimTheRegistrationRedPacket() {
        registerOnServer(PHONE, PASSWORD);
        Activity main = startToMain();
        logIn(main, PHONE, PASSWORD);
        // the Mine page counts the unclaimed packet (/user/user_tips2)
        final View badge = minePage(main).findViewById(R.id.personal_benefit).findViewById(R.id.tips_count);
        waitUntil("the benefit count", () -> badge.isShown() && "1".equals(((TextView) badge).getText().toString()));
        final Activity benefits = openFromMine(main, R.id.personal_benefit);
        View row = rowOf(benefits, "注册红包");
        assertEquals("?", text(row, R.id.benefit_amount));
        assertEquals("代练通", text(row, R.id.benefit_from));
        assertEquals("0.00", text(benefits, R.id.total_benefits));

        click(row);
        waitText(benefits, "欢迎加入代练通, 送您一个注册红包");
        click(benefits.findViewById(R.id.benefit_btn));
        waitUntil("the claimed amount", () -> benefits.findViewById(R.id.benefit_btn).getVisibility() == View.GONE);
        assertEquals("5.00", shownText(benefits, R.id.benefit_amount));
        assertEquals(5.0f, user(PHONE).balance, 0.001f);

        // back on the list: the packet shows its amount, the total counts it
        benefits.onBackPressed();
        waitUntil("the total", () -> "5.00".equals(text(benefits, R.id.total_benefits)));
        assertEquals("5.00", text(rowOf(benefits, "注册红包"), R.id.benefit_amount));

        // back on the Mine page, which loads its counts again: nothing left to claim
        benefits.onBackPressed();
        assertTrue(benefits.isFinishing());
        backTo(main);
        waitUntil("the count cleared", () -> !badge.isShown());
    }

    // A refresh of the list that fails leaves it empty
    @Test
    public void aFailedRefreshEmptiesTheBenefits() {
        registerOnServer(PHONE, PASSWORD);
        Activity main = startToMain();
        logIn(main, PHONE, PASSWORD);
        Activity benefits = openFromMine(main, R.id.personal_benefit);
        failedRefreshEmptiesTheList(benefits, rowOf(benefits, "注册红包"), "/benefit/get_receive_benefits");
    }

    @Test
    public void aRedPacketIsClaimedOnce() throws Exception {
        registerOnServer(PHONE, PASSWORD);
        JSONObject login = post("/user/login", "accid", Accounts.md5(PHONE), "password", Accounts.md5(PASSWORD));
        String sid = login.getString("sid");
        JSONObject list = post("/benefit/get_receive_benefits", "accid", Accounts.md5(PHONE), "sid", sid);
        String no = list.getJSONArray("items").getJSONObject(0).getString("benefit_no");

        JSONObject first = post("/benefit/claim_receive_benefit", "accid", Accounts.md5(PHONE), "sid", sid, "benefit_no", no);
        assertEquals(1, first.getInt("status"));
        assertEquals(5.0, first.getDouble("amount"), 0.001);
        JSONObject second = post("/benefit/claim_receive_benefit", "accid", Accounts.md5(PHONE), "sid", sid, "benefit_no", no);
        assertEquals(0, second.getInt("status"));
        assertEquals("红包已经领取过了", second.getString("msg"));
        User u = user(PHONE);
        assertEquals(5.0f, u.balance, 0.001f);
    }
}
