/*
 * Reads the messages reached from the Mine page. Each category row opens a CommonFragmentActivity
 * whose FRAGMENT_KEY extra names the screen, checked on the intent that opened it. The first test
 * follows one unread system message from the badge counts until it is read, then rebinds a notice
 * row the way a scrolled row is rebound. The second has the buyer write over HTTP and the worker
 * reply in the app, then makes a failed refresh empty the chat.
 */
package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.Messages;
import com.telralor.game.server.Orders;
import com.telralor.game.server.User;
import com.telralor.game.ui.component.TipRadioButton;
import com.telralor.game.ui.user.ContactUsFgt;
import com.telralor.game.ui.user.PersonalMsgFgt;
import com.telralor.game.ui.user.player.NewOrderMsgFgt;
import com.telralor.game.ui.user.seller.NoticeFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Read messages from the "Mine" page: system messages, the platform's notices, the order chat. */
public class MessagesTest extends MessageSteps {

    @Test
    public void readSystemMessagesAndNotices() {
        registerOnServer(PHONE, PASSWORD);
        Activity main = startToMain();
        logIn(main, PHONE, PASSWORD);
        // one unread system message, the new account's red packet: the Mine page and its tab show it
        final TextView count = (TextView) minePage(main).findViewById(R.id.personal_msg).findViewById(R.id.tips_count);
        waitUntil("the message count", () -> "1".equals(count.getText().toString()));
        assertTrue(((TipRadioButton) main.findViewById(R.id.main_tab_mine)).isTipOn());
        final Activity messages = openFromMine(main, R.id.personal_msg);
        waitUntil("the unread count", () -> "1".equals(text(messages, R.id.tv_tips)));

        click(rowOf(messages, "系统消息"));
        // A one-element array given to nextFor; started[0] is read after each call as the intent
        // behind the screen just opened.
        Intent[] started = new Intent[1];
        Activity system = nextFor(messages, started);
        assertEquals(PersonalMsgFgt.class.getName(), started[0].getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
        View row = rowOf(system, "您收到一个注册红包");
        assertEquals("请到\"我的福利\"中领取", text(row, R.id.tv_applyBackOrder));

        // back on the list, the message is read
        system.finish();
        // Finishing the system screen and returning lets the list reload; a hidden count means
        // opening the category marked the message read.
        backTo(messages);
        waitUntil("the count cleared", () -> messages.findViewById(R.id.tv_tips).getVisibility() == View.GONE);

        click(rowOf(messages, "平台公告"));
        Activity notices = nextFor(messages, started);
        assertEquals(NoticeFragment.class.getName(), started[0].getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
        row = rowOf(notices, "春节期间提现顺延");
        assertEquals("2月10日至2月17日申请的提现将在2月18日起依次到账。", text(row, R.id.tv_applyBackOrder));
        // the red notice's row, reused for the other notice (as the list does when it scrolls), shows it plain
        TextView title = row.findViewById(R.id.tv_title);
        // The first notice's title is drawn in this highlight colour.
        assertEquals(0xFFFD377B, title.getCurrentTextColor());
        ListView list = (ListView) row.getParent();
        // Passing the row as the convert view binds notice 1 into the same views, as a recycled
        // row would; the title must be reset to black, or the first notice's colour would carry
        // over.
        list.getAdapter().getView(1, row, list);
        assertEquals("欢迎使用代练通", title.getText().toString());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        // the notices' title bar button leads to contact us
        click(notices.findViewById(R.id.title_right));
        assertEquals(ContactUsFgt.class.getName(), nextIntent(notices).getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
    }

    @Test
    public void answerTheBuyerInTheOrderChat() throws Exception {
        // the buyer (over HTTP) posts and pays an order; a worker takes it, and uses the app
        registerOnServer(PHONE, PASSWORD);
        // The buyer logs in over HTTP rather than through the app, which stays with the worker.
        post("/user/login", "accid", Accounts.md5(PHONE), "password", Accounts.md5(PASSWORD));
        buyer = user(PHONE);
        buyer.balance = 500;
        User me = worker("13900000001");
        Orders.Order order = takenOrder(me);
        Activity main = startToMain();
        logIn(main, me.phone, PASSWORD);
        call(buyer, "/message/send_order_msg_by_seller", "orderno", order.orderNo, "receive_uuid", me.uuid,
                "msg_content", "今晚能开始打吗?");

        final Activity messages = openFromMine(main, R.id.personal_msg);
        View conversation = rowOf(messages, order.title);
        // The conversation row counts the buyer's one unread message.
        assertEquals("1", text(conversation, R.id.tv_tips));

        tapRow(messages, order.title);
        Intent[] started = new Intent[1];
        final Activity chat = nextFor(messages, started);
        assertEquals(NewOrderMsgFgt.class.getName(), started[0].getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
        View theirs = rowOf(chat, "今晚能开始打吗?");
        // Each chat row holds both an own side and an other side; on the buyer's message the own
        // side is hidden, and on the reply the other side is.
        assertEquals(View.GONE, theirs.findViewById(R.id.own_ll).getVisibility());

        type(chat, R.id.msg_content_et, "可以, 八点上号");
        click(chat.findViewById(R.id.send_msg_btn));
        // The input is cleared once the send has gone through.
        waitUntil("the message sent", () -> text(chat, R.id.msg_content_et).isEmpty());
        View mine = rowOf(chat, "可以, 八点上号");
        assertEquals(View.GONE, mine.findViewById(R.id.other_ll).getVisibility());
        // Index 1, because the buyer's message is stored first; the reply goes to the buyer on the
        // same order.
        Messages.OrderMessage reply = server.state.orderMessages.get(1);
        assertEquals(buyer.uuid, reply.receiveUuid);
        assertEquals(order.orderNo, reply.orderNo);

        // a refresh that fails empties the chat
        failedRefreshEmptiesTheList(chat, mine, "/message/get_order_msg_by_seller");
    }
}
