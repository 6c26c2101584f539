/*
 * Opens the help center from the Mine page and taps through it: one entry's answer, back to the
 * list, then a nested category and that category's own answer.
 */
package com.telralor.game;

import android.app.Activity;

import com.telralor.game.esports.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The help center from the "Mine" page: a help list, an answer, a nested list and its answer. */
public class HelpTest extends MessageSteps {

    /**
     * The answer view may not exist while the screen loads, so it is checked before its text is
     * read; the match uses only the answer's first words.
     */
    private static void waitAnswer(final Activity help, final String start) {
        waitUntil("the answer", () -> help.findViewById(R.id.help_content_tv) != null
                && text(help, R.id.help_content_tv).startsWith(start));
    }

    @Test
    public void helpCenterShowsAnswers() {
        Activity help = openFromMine(startToMain(), R.id.help_linearlayout);
        click(help.findViewById(R.id.help_default));
        waitText(help, "新手入门");
        assertEquals("常见问题", text(help, R.id.title_text));

        tapRow(help, "如何发布代练订单");
        waitAnswer(help, "在首页选择游戏");
        help.onBackPressed();
        idle();

        tapRow(help, "资金问题");
        waitText(help, "如何提现");
        assertEquals("资金问题", text(help, R.id.title_text));
        tapRow(help, "如何提现");
        waitAnswer(help, "在\"我的-余额\"中绑定银行卡");
    }
}
