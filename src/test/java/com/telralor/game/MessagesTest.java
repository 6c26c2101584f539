package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telralor.game.esports.R;
import com.telralor.game.ui.user.ContactUsFgt;
import com.telralor.game.ui.user.PersonalMsgFgt;
import com.telralor.game.ui.user.seller.NoticeFragment;
import com.telralor.game.ui.user.seller.SystemMessagesConversationsFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 42: read messages from the "Mine" page: system messages, the platform's notices. */
public class MessagesTest extends MessageSteps {

    @Test
    public void readSystemMessagesAndNotices() {
        registerOnServer(PHONE, PASSWORD);
        Activity main = startToMain();
        logIn(main, PHONE, PASSWORD);
        Intent open = CommonFragmentActivity.createIntent(main, SystemMessagesConversationsFragment.class.getName());
        open.putExtra(SystemMessagesConversationsFragment.EXTRA_TYPE, 100);
        final Activity messages = openFromMine(main, open, 0);
        // one unread system message: the new account's red packet
        waitUntil("the unread count", () -> "1".equals(text(messages, R.id.tv_tips)));

        click(rowOf(messages, "系统消息"));
        Intent[] started = new Intent[1];
        Activity system = nextFor(messages, started);
        assertEquals(PersonalMsgFgt.class.getName(), started[0].getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
        View row = rowOf(system, "您收到一个注册红包");
        assertEquals("请到\"我的福利\"中领取", text(row, R.id.tv_applyBackOrder));

        // back on the list, the message is read
        system.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(messages);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(messages);
        waitUntil("the count cleared", () -> messages.findViewById(R.id.tv_tips).getVisibility() == View.GONE);

        click(rowOf(messages, "平台公告"));
        Activity notices = nextFor(messages, started);
        assertEquals(NoticeFragment.class.getName(), started[0].getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
        row = rowOf(notices, "春节期间提现顺延");
        assertEquals("2月10日至2月17日申请的提现将在2月18日起依次到账。", text(row, R.id.tv_applyBackOrder));
        // the notices' title bar button leads to contact us
        click(notices.findViewById(R.id.title_right));
        assertEquals(ContactUsFgt.class.getName(), nextIntent(notices).getStringExtra(CommonFragmentActivity.FRAGMENT_KEY));
    }
}
