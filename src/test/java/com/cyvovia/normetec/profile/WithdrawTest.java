/*
 * Follows a withdrawal from start to history. The player binds WeChat, then claims the newbie
 * reward and reads the game status through UnityHttpSupport; the status sets
 * NormeTecApplication.withDrawSigninDays and is also sent to Unity. On WithdrawActivity the first
 * option, 0.3元, is selected but blocked, because the account was created today. After the
 * profile's created time is moved back two days, the test selects the option again, submits it,
 * and checks the WithdrawResult message and a one-entry history.
 */
package com.cyvovia.normetec.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;
import android.widget.TextView;

import app.game.api.ApiManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.Screens;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.cyvovia.normetec.unity.support.UnitySupportPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.yqs.cn.jsb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Test
    public void theSelectedAmountIsWithdrawnAndListedInTheHistory() throws Exception {
        UnitySupportPlayerActivity game = Screens.startGame();
        // The page's weixinBound flag depends on this binding, and the test waits for that flag
        // below.
        Screens.call(cb -> ApiManager.getInstance().bindWeChat("wx-code", cb));
        // the game claims the new player's red packet and reads its status (login days)
        UnityHttpSupport.instance.newbieReward();
        Screens.waitUntil(() -> Screens.unityReceived("NewbieRewardSuccess"));
        UnityHttpSupport.instance.getGameStatus();
        Screens.waitUntil(() -> NormeTecApplication.withDrawSigninDays > 0);
        // the status also goes on to the game, as the server sent it
        assertTrue(Screens.unityReceived("GetGameStatusSuccess"));

        NativeAPI.startCashWithdrawPage("", "name", true);
        WithdrawActivity page = Screens.open(game, WithdrawActivity.class);
        RelativeLayout amounts = page.findViewById(R.id.amount_items);
        // The options, the default selection and the bound flag are all filled asynchronously, so
        // the test waits for all three.
        Screens.waitUntil(() -> amounts.getChildCount() > 0 && page.selectedIndex == 0 && page.weixinBound);
        assertEquals("0.3元", ((TextView) amounts.getChildAt(0).findViewById(R.id.tv_money)).getText().toString());
        // an account of today waits for its days (the option needs 1, counted strictly); the bar
        // shows the option's first condition, the login days, which are met
        assertEquals(page.getString(R.string.withdraw_unable_lack_limit_condition), page.errorMessage);
        assertEquals(String.format(page.getString(R.string.withdraw_threshold_login), 1, 1),
                ((TextView) page.findViewById(R.id.withdraw_threshold_desc)).getText().toString());

        // the same player two days later
        NormeTecApplication app = (NormeTecApplication) RuntimeEnvironment.getApplication();
        // Turning the profile bean into a JsonObject lets one field be changed without setters,
        // and Gson turns it back into a bean.
        JsonObject profile = new Gson().toJsonTree(app.userProfile).getAsJsonObject();
        // UTC with a literal Z suffix and milliseconds, so the written time means the same instant
        // on any machine.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 2 × 86400000 ms is 48 hours before now, which gives 2 days against the option's need of
        // more than 1.
        profile.getAsJsonObject("data").addProperty("created", iso.format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
        app.setUserProfile(new Gson().fromJson(profile, UserProfileBean.class));
        // Tapping the option checks its conditions again against the replaced profile, which
        // clears the error.
        amounts.getChildAt(0).findViewById(R.id.button).performClick();
        assertEquals("", page.errorMessage);

        page.findViewById(R.id.submit).performClick();
        // todayWithdrawTimes is a static counter that rises once the server answers the request.
        Screens.waitUntil(() -> WithdrawActivity.todayWithdrawTimes == 1);
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("WithdrawResult", last[1]);
        // The message text is passed as the assertion message, so a failure shows what the server
        // sent.
        assertTrue(last[2], last[2].contains("\"code\":0"));

        page.findViewById(R.id.tv_withdraw_history).performClick();
        WithdrawHistoryActivity history = Screens.open(page, WithdrawHistoryActivity.class);
        Screens.waitUntil(() -> history.historyRecyclerView.getChildCount() == 1);
        // The history shows two decimals, "0.30元", for the option shown as "0.3元", and the new
        // entry is still in the withdrawing state.
        assertEquals("0.30元", ((TextView) history.historyRecyclerView.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());
        assertEquals(page.getString(R.string.withdraw_history_withdrawing), ((TextView) history.historyRecyclerView.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
    }
}
