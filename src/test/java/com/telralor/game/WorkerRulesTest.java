package com.telralor.game;

import android.app.Activity;
import android.content.Intent;

import com.telralor.game.esports.R;
import com.telralor.game.ui.main.MainActivity;
import com.telralor.game.ui.main.PaoJieDan.DealRuleAllBaseFragment;
import com.telralor.game.ui.user.order.WorkerMustKnowFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the trading rules, and the worker's must-know accepted before the first worker order list. */
public class WorkerRulesTest extends WorkerSteps {
    private static final int REQUEST_MUST_KNOW = 4100;

    @Test
    public void readTheRulesAndAcceptTheMustKnow() {
        MainActivity main = startWithData();

        final Activity rules = openFromMine(main, DealRuleAllBaseFragment.class, -1);
        waitUntil("the rules", () -> text(rules, R.id.help_content_tv).startsWith("交易规则"));
        assertTrue(text(rules, R.id.help_content_tv).contains("只有认证打手可以接单"));

        Intent[] started = new Intent[1];
        main.startActivityForResult(CommonFragmentActivity.createIntent(main, WorkerMustKnowFragment.class.getName()),
                REQUEST_MUST_KNOW);
        final Activity mustKnow = nextFor(main, started);
        waitUntil("the must-know", () -> text(mustKnow, R.id.must_know_content).startsWith("打手须知"));
        click(mustKnow.findViewById(R.id.must_know_agree_btn));
        assertTrue(mustKnow.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mustKnow).getResultCode());
    }
}
