package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telralor.game.esports.R;
import com.telralor.game.ui.user.CustomerServiceFgt;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 43: contact us, customer service, feedback, donate. */
public class ContactTest extends MessageSteps {

    @Test
    public void customerServiceShowsContactsAndOpensTheQqGroup() {
        Activity service = openFromMine(startToMain(), CustomerServiceFgt.class, 0);
        View row = rowOf(service, "客服小代");
        assertEquals("400-800-1234", text(row, R.id.phone_tv));
        assertEquals("800012345", text(row, R.id.qq_tv));
        assertEquals("工作时间: 每天 9:00-22:00", text(row, R.id.worktime_tv));

        click(row.findViewById(R.id.qq_addGroup));
        waitUntil("QQ to open the group", () -> shadowOf(service).peekNextStartedActivity() != null);
        Intent qq = shadowOf(service).getNextStartedActivity();
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Fk%3D123456789",
                qq.getDataString());
    }
}
