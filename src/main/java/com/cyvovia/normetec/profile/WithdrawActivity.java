/*
 * Runs the withdrawal screen: a user header showing WeChat binding state, wallet balances, a
 * three-column grid of amount options built from the server's withdraw config, and a submit
 * button. onCreate wires the listeners and starts loadWallet and loadUserProfile, which both
 * complete asynchronously. The wallet callback builds the options and selects the first enabled
 * one through selectAmount. That call fills the shared fields withdrawAmount, withdrawable and
 * errorMessage, which the submit handler reads. Submit calls requestWithdraw or requestWithdrawV3
 * depending on a remote toggle, and a successful request rebuilds the whole page by running
 * onCreate again.
 */
package com.cyvovia.normetec.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.normetec.config.GameConfigReader;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.pet.config.RemoteConfig;
import app.pet.config.ActivityHelper;
import app.util.DensityUtil;
import app.util.ToastUtils;
import app.analytics.event.Analytics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.common.http.api.bean.PigStatusBean;
import com.cyvovia.normetec.common.http.api.bean.UserBindBean;
import com.cyvovia.normetec.common.http.api.bean.UserProfileBean;
import com.cyvovia.normetec.common.http.api.bean.WalletBean;
import com.cyvovia.normetec.common.http.api.bean.WithdrawBean;
import com.cyvovia.normetec.common.http.api.bean.WithdrawV3Bean;
import com.cyvovia.normetec.common.views.OutlineTextView;
import com.cyvovia.normetec.login.LoginActivity;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.selvivo.view.CircleImageView;
import com.yqs.cn.jsb.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and is rewritten from the Callback handlers below, so the screen state at
 * any moment depends on which network reply arrived last.
 */
public class WithdrawActivity  extends Activity {
    /**
     * Snapshot of the stored WeChat code, taken in onCreate; onResume compares it with the current
     * code to notice a change made while this screen was paused.
     */
    public String wxBindId;
    public String headImageUrl;
    public String userName;
    /**
     * Starts from the intent extra "isWeixinBind" (false when absent) and is later replaced by
     * whether the profile's wx_id is non-empty; submit refuses to send a request while it is
     * false.
     */
    public boolean weixinBound;

    /**
     * Option views indexed by their position in the withdraw config; loadWallet writes one slot
     * per config entry and selectAmount reads the slot named by selectedIndex.
     */
    public View[] amountItems = new View[10];
    /**
     * -1 means nothing is selected; the success handlers reset it to -1 so the reloaded grid
     * auto-selects its first enabled option again.
     */
    public int selectedIndex = -1;
    public float withdrawAmount = 0;
    /**
     * True exactly when selectAmount left errorMessage empty; it is also sent as button_status in
     * the submit analytics event.
     */
    public boolean withdrawable = false;
    /**
     * Reason the current selection cannot be withdrawn; the submit handler shows it as a toast
     * instead of sending a request.
     */
    public String errorMessage = "";
    public OutlineTextView submitButton;
    /**
     * Static, so the count outlives this instance and each reload. loadWallet overwrites it with
     * the server's today_withdraw_times, and a successful withdrawal increments it locally so
     * hasWithdrawTimesLeft blocks further requests even before the reloaded wallet arrives.
     */
    public static int todayWithdrawTimes = 0;
    public View thresholdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupWindow(this);

        // Taken before any view exists so that onResume, which follows onCreate, finds the codes
        // equal and does not trigger a bind on first display.
        wxBindId = ApiManager.getInstance().getWeChatCode();

        Intent intent=getIntent();
        headImageUrl = intent.getStringExtra("headImageUrl");
        userName = intent.getStringExtra("userName");
        weixinBound = intent.getBooleanExtra("isWeixinBind", false);

        // Must come before every findViewById below; on a reload it replaces the previous
        // hierarchy, so views from the old layout are dropped.
        setContentView(R.layout.activity_withdraw);
        findViewById(R.id.iv_back).setOnClickListener((v) -> {
            WithdrawActivity.this.finish();
        });


        findViewById(R.id.tv_withdraw_history).setOnClickListener((v) -> {
            Intent nextIntent = new Intent(WithdrawActivity.this, WithdrawHistoryActivity.class);
            startActivity(nextIntent);
        });


        // Shows the intent's name, image and binding state at once; loadUserProfile later
        // overwrites them with the server's values.
        updateUserInfoView();

        // Both requests run in parallel, and neither reply depends on the other.
        loadWallet();
        loadUserProfile();


        // selectAmount styles this button, so the first wallet reply has to be delivered after
        // this assignment has run.
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener((v) -> {
            // The analytics event is sent on every press, before any check, so failed attempts are
            // counted too.
            JSONObject params = new JSONObject();
            try {
                params.put("source", NormeTecApplication.entranceSource);
                params.put("button_status", withdrawable);
                params.put("value2", withdrawAmount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.trackEvent("bt_coin_withdraw_now", params);

            // The checks run in a fixed order. A selection error is shown first, and the binding
            // check runs only after it. With no selection made yet, withdrawable is false but
            // errorMessage is empty, so the press falls through to the binding check.
            if (!withdrawable && errorMessage != null && errorMessage.length() > 0){
                ToastUtils.showToastAsync(errorMessage);
                return;
            }

            if (!weixinBound) {
                Toast.makeText(WithdrawActivity.this, R.string.withdraw_not_bind_wechat, Toast.LENGTH_SHORT).show();
                return;
            }else{
                // The same remote toggle also chooses the description text below and, in
                // loadWallet, the item height and the benefit label, so both request paths must
                // match the grid that was built.
                if(RemoteConfig.isWithdrawPrizeToggleOn()){
                    requestWithdrawV3();
                }else{
                    requestWithdraw();
                }
            }

        });


        thresholdView = findViewById(R.id.withdraw_threshold_view);
        findViewById(R.id.withdraw_return_game).setOnClickListener((v) -> {
            // Sends the local broadcast action before finishing, so any receiver registered for
            // "close_activity_action" can close its own screen.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("close_activity_action"));
            WithdrawActivity.this.finish();

        });


        // Replaces the description only when the toggle is on; otherwise the layout's default text
        // stays.
        if(RemoteConfig.isWithdrawPrizeToggleOn()){
            TextView descrTextView = findViewById(R.id.withdraw_desc);
            descrTextView.setText(R.string.withdraw_descr_content_benefit);

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // wxBindId is updated before bindWechat runs, so later resumes with the same code do not
        // bind again.
        if (!wxBindId.equals(ApiManager.getInstance().getWeChatCode())) {
            wxBindId = ApiManager.getInstance().getWeChatCode();

            bindWechat();
        }
    }

    /**
     * Moves the highlight from the previous option to this one, stores the amount, then decides
     * the error in priority order: no times left, then balance too low, then unlock conditions.
     * The coins argument is the wallet's red_packet value passed in by loadWallet. Example: amount
     * 0.5, red_packet 1.0, todayWithdrawTimes 0 and no conditions leaves errorMessage empty, so
     * withdrawable becomes true.
     */
    public final void selectAmount(int position, float amount, float coins, WalletBean.DataBean.WithdrawConfigBean item) {
        // Nothing to clear on the first selection, when selectedIndex is still -1.
        if(selectedIndex >= 0) {
            View prev = amountItems[selectedIndex].findViewById(R.id.button);
            prev.setBackgroundResource(R.drawable.withdraw_amount_bg_normal);
            View preItemView = amountItems[selectedIndex];
            View selectedView = preItemView.findViewById(R.id.iv_selected);
            selectedView.setVisibility(View.GONE);


        }


        selectedIndex = position;
        View now = amountItems[selectedIndex].findViewById(R.id.button);
        now.setBackgroundResource(R.drawable.withdraw_amount_bg_select);
        View nowItemView = amountItems[selectedIndex];
        View selectedView = nowItemView.findViewById(R.id.iv_selected);
        selectedView.setVisibility(View.VISIBLE);


        withdrawAmount = amount;

        // The amount is compared directly with the red_packet balance, with no coin conversion.
        boolean moneyLack = amount > coins;
        boolean premiseLack = false;
        errorMessage = "";
        if (!hasWithdrawTimesLeft()) {
            errorMessage = getString(R.string.withdraw_unable_lack_times);
        } else if (moneyLack) {
            errorMessage = getString(R.string.withdraw_unable_lack_coin);
        } else {
            if (hasUnlockCondition(item)) {
                // Any single unmet condition blocks the withdrawal. The day condition uses >=, so
                // total_day_needed 3 blocks at 3 days and passes at 4. The other three conditions
                // use a strict >, and the prop level is compared with getTypeLevel, which adds 1
                // to the stored level.
                premiseLack = (item.getTotal_day_needed() >= getDaysSinceLastWithdraw())
                        || item.getCheckpoints_needed() > NormeTecApplication.checkpoint
                        || item.getLogin_day_needed() > NormeTecApplication.withDrawSigninDays
                        || item.getProp_unlocks_num() > getTypeLevel(item.getProp_unlocks_type());
                if (premiseLack) {
                    errorMessage = getString(R.string.withdraw_unable_lack_limit_condition);
                }
            }
        }
        // Derived only from the message, so any branch that sets a message also disables the
        // withdrawal.
        withdrawable = errorMessage == null || errorMessage.length() == 0;

        if (withdrawable) {
            submitButton.setBackgroundResource(R.drawable.selector_button_03);
            submitButton.setTextColor(Color.parseColor("#833801"));
            submitButton.setStrokeColor(Color.parseColor("#fdffe0"));
        } else {
            submitButton.setBackgroundResource(R.drawable.button_04_gray);
            submitButton.setTextColor(Color.WHITE);
            submitButton.setStrokeColor(Color.parseColor("#8e8e8e"));
        }
        // The progress panel is shown only when an unlock condition failed; a shortage of times or
        // balance hides it.
        updateThresholdView(item, premiseLack);
    }

    /**
     * Shows progress toward the first positive condition, checked in the order checkpoints, login
     * days, prop level, total days; any later conditions are not displayed. Progress is
     * (lower-1)/(upper-1)*100, clamped to 0..100. Example: 10 checkpoints needed with the player
     * at 4 gives 3/9*100 = 33.3, drawn as 33.
     */
    public final void updateThresholdView(WalletBean.DataBean.WithdrawConfigBean item, boolean visible) {
        if (!visible) {
            thresholdView.setVisibility(View.GONE);
            return;
        }
        // With no condition, the panel's visibility is left as it was.
        if (!hasUnlockCondition(item)) {
            return;
        }
        thresholdView.setVisibility(View.VISIBLE);
        TextView descView = findViewById(R.id.withdraw_threshold_desc);
        TextView startNumView = findViewById(R.id.withdraw_threshold_bar_start);
        TextView endNumView = findViewById(R.id.withdraw_threshold_bar_end);
        ProgressBar progressBar = findViewById(R.id.withdraw_threshold_bar);
        int upper = 100;
        int lower = 2;
        if (item.getCheckpoints_needed() > 0) {
            upper = item.getCheckpoints_needed();
            lower = NormeTecApplication.checkpoint;
            descView.setText(String.format(getString(R.string.withdraw_threshold_checkpoint), upper, lower));
            // The bar's start label is always 1, followed by a unit suffix, matching the -1 offset
            // in the progress formula.
            startNumView.setText(1 + "关");
            endNumView.setText(upper + "关");
        } else if (item.getLogin_day_needed() > 0) {
            upper = item.getLogin_day_needed();
            lower = NormeTecApplication.withDrawSigninDays;
            descView.setText(String.format(getString(R.string.withdraw_threshold_login), upper, lower));
            startNumView.setText(1 + "天");
            endNumView.setText(upper + "天");
        } else if (item.getProp_unlocks_num() > 0) {
            upper = item.getProp_unlocks_num();
            lower = getTypeLevel(item.getProp_unlocks_type());
            // The description format comes from getThresholdDesc, so the text matches the prop
            // type.
            descView.setText(String.format(getThresholdDesc(item.getProp_unlocks_type()), upper, lower));
            startNumView.setText(1 + "级");
            endNumView.setText(upper + "级");
        }else if (item.getTotal_day_needed() > 0) {
            // Uses needed+1 to match the >= day test in selectAmount. For example, 3 days needed
            // shows an end value of 4. The description format receives only upper.
            upper = item.getTotal_day_needed() + 1;
            lower = getDaysSinceLastWithdraw();
            descView.setText(String.format(getString(R.string.withdraw_threshold_totalday),upper));
            startNumView.setText(1 + "天");
            endNumView.setText(upper + "天");
        }        

        // When upper is 1, the float division by zero gives Infinity for a positive numerator,
        // clamped to 100, or NaN for a zero numerator, which the int cast turns into 0.
        float progress = (lower - 1) * 1.0f / (upper - 1) * 100;
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        progressBar.setProgress((int) (progress));
    }

    /**
     * True when any of the four thresholds is positive; zero or negative values count as no
     * condition.
     */
    public final boolean hasUnlockCondition(WalletBean.DataBean.WithdrawConfigBean item) {
        return item.getCheckpoints_needed() > 0
                || item.getLogin_day_needed() > 0
                || item.getProp_unlocks_num() > 0
                || item.getTotal_day_needed() >0 ;
    }

    /**
     * Maps the prop type to its description format; any type other than the three listed falls
     * back to the house text, and a null type throws NullPointerException from the string switch.
     */
    public final String getThresholdDesc(String type) {
        int id = R.string.withdraw_threshold_house;
        switch (type) {
            case "house":
                id = R.string.withdraw_threshold_house;
                break;
            case "tree":
                id = R.string.withdraw_threshold_tree;
                break;
            case "pet":
                id = R.string.withdraw_threshold_pet;
                break;
        }
        return getString(id);
    }

    /**
     * Returns the stored level of the given prop plus 1, so a pet at level 2 yields 3; an unknown
     * type yields 1.
     */
    public final int getTypeLevel(String type) {
        int delta = 0;
        switch (type) {
            case "house":
                delta = ((NormeTecApplication) HSApplication.instance).getHouseLevel();
                break;
            case "tree":
                delta = ((NormeTecApplication) HSApplication.instance).getTreeLevel();;
                break;
            case "pet":
                delta = ((NormeTecApplication) HSApplication.instance).getPetLevel();
                break;
        }
        return delta + 1;
    }

    /**
     * Counts the whole UTC day boundaries crossed between the account's created time and now. It
     * does not use the elapsed time. Created at 23:00 and checked at 01:00 the next UTC day gives
     * 1. A parse failure returns 1. The format's time zone is set to UTC, so the literal 'Z' is
     * read as UTC.
     */
    public final int getDaysSinceLastWithdraw() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String s = ((NormeTecApplication) HSApplication.instance).getCreatedTime();
        int days = 1;
        try {
            Date date = format.parse(s);
            long createdTime = date.getTime()/1000;
            long nowTime = System.currentTimeMillis()/1000;

            // Integer division turns the seconds into whole UTC day numbers, so only the
            // difference of day numbers counts.
            long createdTimeDeltaDay = createdTime / (60*60*24);
            long nowTimeDeltaDay = nowTime / (60*60*24);

            days = (int)(nowTimeDeltaDay - createdTimeDeltaDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Allows a withdrawal only when none has been made today, so one request succeeds per day on
     * this screen.
     */
    public final boolean hasWithdrawTimesLeft() {
        return todayWithdrawTimes == 0;
    }

    /**
     * Sends the selected amount. On code 0 it records the withdrawal, lowers the locally cached
     * coin total, notifies the Unity bridge and rebuilds the page. On any other code it only
     * reports the error. On transport failure it toasts the message and reports code -1 to Unity.
     */
    public final void requestWithdraw() {
        ApiManager.getInstance().withdraw(withdrawAmount, new Callback<WithdrawBean>() {
            @Override
            public void onSuccess(WithdrawBean response) {
                int oldTotalCoins = NormeTecApplication.totalCoinValue;
                if (response.getCode() == 0) {
                    todayWithdrawTimes++;
                    selectedIndex = -1;
                    // Stores the date as yyyy_MM_dd in the device's default time zone under
                    // "last_withDrawTime"; commit writes it synchronously before the page reloads.
                    SharedPreferences sharedPreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    Date date = Calendar.getInstance().getTime();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
                    String newWithdrawTime = format.format(date);
                    editor.putString("last_withDrawTime", newWithdrawTime);
                    editor.commit();

                    Analytics.trackEvent("withdraw_success", "value2", withdrawAmount);
                    // Converts cash to coins the same way loadWallet labels each option, dividing
                    // by getMinProbabilityDelta and truncating. For example, a delta of 0.25 turns
                    // 0.5 into 2 coins to subtract.
                    int newTotalCoins = oldTotalCoins - (int)(withdrawAmount / GameConfigReader.getInstance().getMinProbabilityDelta());
                    // A fresh status bean carries only the new coin value to Unity, alongside the
                    // updated static total.
                    PigStatusBean pigStatusBean = new PigStatusBean();
                    pigStatusBean.getData().setCoin_value(newTotalCoins);
                    NormeTecApplication.totalCoinValue = newTotalCoins;
                    UnityHttpSupport.instance.sendOutGameStatusMessageSuccess(pigStatusBean);
                    UnityHttpSupport.instance.withdrawResult(0, "ok", userName, withdrawAmount);
                    // Reloading fetches the wallet again, so balances, options and
                    // todayWithdrawTimes come back from the server.
                    WithdrawActivity.this.reloadPage();
                } else {
                    // No local state changes on a refused request, so the current selection stays
                    // in place.
                    showWithdrawError(response.getCode(), response.getMessage());
                    UnityHttpSupport.instance.withdrawResult(response.getCode(), response.getMessage(), userName, withdrawAmount);

                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Toast.makeText(WithdrawActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                UnityHttpSupport.instance.withdrawResult(-1, "errorMsg", userName, withdrawAmount);

            }
        });
    }

    /**
     * Same success and failure handling as requestWithdraw, but with two prize flags taken from
     * remote config. On success it does not touch the cached coin total; instead it notifies Unity
     * through kickbackCreated and shows the success overlay.
     */
    public final void requestWithdrawV3() {
        int puzzle = 0;
        int bigPrize = 0;

        // every value other than "high" selects 1
        if(RemoteConfig.getWithdrawPrizeNumber().equals("high")){
            puzzle = 0;
        }else {
            RemoteConfig.getWithdrawPrizeNumber().equals("low");
            puzzle = 1;

        }

        // A prize-times value of 1 sends 0, a value of 2 sends 1, and any other value keeps the
        // default 0.
        if(RemoteConfig.getWithdrawPrizeTimes() == 1){
            bigPrize = 0;
        }else if(RemoteConfig.getWithdrawPrizeTimes() == 2){
            bigPrize = 1;
        }

        ApiManager.getInstance().withdrawV3(withdrawAmount,puzzle, bigPrize,new Callback<WithdrawV3Bean>() {
            @Override
            public void onSuccess(WithdrawV3Bean response) {
                if (response.getCode() == 0) {
                    todayWithdrawTimes++;
                    selectedIndex = -1;
                    SharedPreferences sharedPreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    Date date = Calendar.getInstance().getTime();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
                    String newWithdrawTime = format.format(date);
                    editor.putString("last_withDrawTime", newWithdrawTime);
                    editor.commit();

                    Analytics.trackEvent("withdraw_success", "value2", withdrawAmount);

                    UnityHttpSupport.instance.kickbackCreated("withdrawV3Call");

                    UnityHttpSupport.instance.withdrawResult(0, "ok", userName, withdrawAmount);
                    // The overlay is shown after the reload, so showWithdrawOkView looks it up in
                    // the newly inflated layout.
                    WithdrawActivity.this.reloadPage();

                    showWithdrawOkView();
                } else {
                    showWithdrawError(response.getCode(), response.getMessage());
                    UnityHttpSupport.instance.withdrawResult(response.getCode(), response.getMessage(), userName, withdrawAmount);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Toast.makeText(WithdrawActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                UnityHttpSupport.instance.withdrawResult(-1, "errorMsg", userName, withdrawAmount);
            }
        });
    }


    /**
     * Reruns onCreate on this instance with no saved state rather than starting a new activity, so
     * instance fields not reset there, such as selectedIndex, keep their values.
     */
    public final void reloadPage() {
        onCreate(null);
    }


    /**
     * Ignores replies with a non-zero code or no data. Otherwise it fills the balances, refreshes
     * todayWithdrawTimes and adds one grid cell per config entry to the layout. On failure it only
     * toasts the message, and the grid stays empty.
     */
    public final void loadWallet() {
        ApiManager.getInstance().getWallet(new Callback<WalletBean>() {
            @Override
            public void onSuccess(WalletBean response) {
                if (response.getCode() != 0 || response.getData() == null) {
                    return;
                }

                TextView tvCoin = findViewById(R.id.tv_coin_value);
                TextView tvMoney = findViewById(R.id.tv_red_packet);
                tvCoin.setText(String.valueOf(response.getData().getCurrent_pig_coin()));
                tvMoney.setText(String.format(getString(R.string.wallet_current), response.getData().getRed_packet()));

                boolean newToggle = RemoteConfig.isWithdrawPrizeToggleOn();
                todayWithdrawTimes = response.getData().getToday_withdraw_times();
                List<WalletBean.DataBean.WithdrawConfigBean> configs = response.getData().getWithdraw_config();
                RelativeLayout amountLayout = findViewById(R.id.amount_items);
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int paddingFrom667 = 50;
                // Three columns share the screen width minus 50dp. For example, 1080 px at density
                // 3 gives (1080-150)/3 = 310 px per cell.
                int itemWidth = (screenWidth - DensityUtil.dpToPx(paddingFrom667)) / 3;
                int itemHeight = DensityUtil.dpToPx(newToggle ? 72 : 62);
                for (int i = 0; i < configs.size(); i++) {
                    WalletBean.DataBean.WithdrawConfigBean item = configs.get(i);
                    amountItems[i] = LayoutInflater.from(WithdrawActivity.this).inflate(R.layout.withdraw_amount_item, null);

                    View layout = amountItems[i];
                    TextView tvAmount = layout.findViewById(R.id.tv_money);
                    TextView tvCoinAmount = layout.findViewById(R.id.tv_coin);
                    TextView tvBenefit = layout.findViewById(R.id.tv_coin_benefit);



                    // A count of 1 marks a new-user option; a status of 1 makes the option
                    // clickable.
                    boolean isNewUser = item.getCount() == 1;
                    boolean enabled = item.getStatus() == 1;
                    if(newToggle){
                        float cashBenefit = item.getCash();
                        if(!isNewUser){
                            // Options that are not for new users advertise half the cash. For
                            // example, 3.0 becomes 1.5 and is formatted as "1.5".
                            cashBenefit = cashBenefit*0.5f;
                        }
                        tvBenefit.setVisibility(newToggle ? View.VISIBLE : View.GONE);
                        String benefit_number = new DecimalFormat("##.##").format(cashBenefit).toString();
                        tvBenefit.setText(String.format(getString(R.string.withdraw_benefit_tip),benefit_number));

                    }

                    float cash = item.getCash();
                       String moneyContent = String.format(WithdrawActivity.this.getString(R.string.withdraw_amount_money), cash);
                     // Strips trailing zeros and then a trailing dot, but only when the text
                     // contains a dot: "1.50" becomes "1.5", and "2.00" becomes "2." and then "2".
                     if(moneyContent.indexOf(".") >=0){
                        moneyContent = moneyContent.replaceAll("0*$", "");
                    moneyContent = moneyContent.replaceAll("\\.$", ""); }
                    tvAmount.setText(moneyContent + "元");


                    String content = String.format(WithdrawActivity.this.getString(R.string.withdraw_amount_coins),
                            (int)(cash / GameConfigReader.getInstance().getMinProbabilityDelta()));
                    tvCoinAmount.setText(content);
                    RelativeLayout button = layout.findViewById(R.id.button);
                    button.getLayoutParams().height = itemHeight;
                    button.requestLayout();

                    if (enabled) {
                        // Copies the loop index into a local variable, so each lambda captures its
                        // own position.
                        int index = i;
                        button.setOnClickListener((v) -> {
                            // Passes the wallet's red_packet as the balance against which
                            // selectAmount checks the amount.
                            selectAmount(index, cash, response.getData().getRed_packet(), item);
                        });
                    } else {
                        // Disabled options get no click listener and only grey text, so they can
                        // never become the selection.
                        tvAmount.setTextColor(Color.parseColor("#d6d6d6"));
                        tvCoinAmount.setTextColor(Color.parseColor("#d6d6d6"));
                    }
                    if (isNewUser && enabled) {
                        layout.findViewById(R.id.new_user_tag).setVisibility(View.VISIBLE);
                    }
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                    // Places the cell by row i/3 and column i%3; for example, i = 4 lands in row
                    // 1, column 1.
                    param.topMargin = (i / 3)*itemHeight;
                    param.leftMargin = (i % 3)*itemWidth;
                    amountLayout.addView(layout, param);

                    // select initial one
                    if (selectedIndex == -1 && enabled) {
                        selectAmount(i, cash, response.getData().getRed_packet(), item);
                    }

                    // The submit button is shown once the first cell is built; with an empty
                    // config it keeps the visibility set in the layout.
                    if (i == 0) {
                        submitButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Toast.makeText(WithdrawActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Known server codes map to localized string resources; any other code shows the server's own
     * message.
     */
    public final void showWithdrawError(int errorCode, String errorMessage) {
        Toast toast  = null;
        switch (errorCode){
            case 40002:
                toast  = Toast.makeText(this, R.string.withdraw_failure_40002, Toast.LENGTH_SHORT);
                break;
            case 50703:
                toast  = Toast.makeText(this, R.string.withdraw_failure_50703, Toast.LENGTH_SHORT);
                break;
            case 50704:
                toast  = Toast.makeText(this, R.string.withdraw_failure_50704, Toast.LENGTH_SHORT);
                break;
            case 50701:
                toast  = Toast.makeText(this, R.string.withdraw_failure_50701, Toast.LENGTH_SHORT);
                break;
            case 50702:
                toast  = Toast.makeText(this, R.string.withdraw_failure_50702, Toast.LENGTH_SHORT);
                break;
            case 50705:
                toast  = Toast.makeText(this, R.string.withdraw_failure_50705, Toast.LENGTH_SHORT);
                break;
            case 50706:
                toast  = Toast.makeText(this, R.string.withdraw_failure_50706, Toast.LENGTH_SHORT);
                break;
            case 50717:
                toast  = Toast.makeText(this, R.string.withdraw_failure_50717, Toast.LENGTH_SHORT);
                break;
            case 50707:
                toast  = Toast.makeText(this, R.string.withdraw_failure_50707, Toast.LENGTH_SHORT);
                break;
            default:
                toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
                break;
        }
        toast.show();
    }


    /**
     * Does nothing without a stored code. On success it saves the code and reloads the profile,
     * which turns weixinBound on once the profile reports a wx_id.
     */
    public final void bindWechat() {
        String code = ApiManager.getInstance().getWeChatCode();
        if (TextUtils.isEmpty(code)) {
            return;
        }

        ApiManager.getInstance().bindWeChat(code, new Callback<UserBindBean>() {
            @Override
            public void onSuccess(UserBindBean response) {
                if (response.getCode() == 0) {
                    Analytics.trackEvent("wechat_success");

                    ApiManager.getInstance().saveWeChatCode(code);

                    loadUserProfile();


                } else {
                    // Code 50123 gets a localized text; other failures show the server's message.
                    if (response.getCode() == 50123) {
                        ToastUtils.showToastAsync(getString(R.string.we_chat_code_already_bind));
                    }else{
                        ToastUtils.showToastAsync(response.getMessage());
                    }
                }

                // Every non-zero reply also logs the code and message as a failure event.
                if (response.getCode() != 0) {
                    Analytics.trackEvent("wechat_failed",
                            "error_code", response.getCode(),
                            "error_msg", response.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.showToastRes(R.string.network_error_reload_msg);
            }
        });
    }

    /**
     * Skips replies with a non-zero code and replies arriving after the activity is destroyed, so
     * views are not touched after teardown. Otherwise it caches the profile in the application and
     * redraws the header.
     */
    public final void loadUserProfile() {
        ApiManager.getInstance().getUserProfile(new Callback<UserProfileBean>() {
            @Override
            public void onSuccess(UserProfileBean response) {
                if (response.getCode() != 0) {
                    return;
                }
                if (WithdrawActivity.this.isActivityDestroyed()) {
                    return;
                }

                ((NormeTecApplication) HSApplication.instance).setUserProfile(response);

                UserProfileBean.DataBean profile = response.getData();
                headImageUrl = profile.getHead_image_url();
                userName = profile.getUser_name();
                weixinBound = !TextUtils.isEmpty(profile.getWx_id());

                updateUserInfoView();
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * Redraws the header from the three fields. The same image is set as placeholder, fallback and
     * error, so a null or failed URL shows the default avatar.
     */
    public final void updateUserInfoView() {
        CircleImageView imageView = findViewById(R.id.user_head_image_view);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_no_account)
                .fallback(R.drawable.ic_no_account)
                .error(R.drawable.ic_no_account);
        Glide.with(this).load(headImageUrl).apply(options).into(imageView);

        ((TextView) findViewById(R.id.tv_user_name)).setText(userName);
        TextView weixinTipView = findViewById(R.id.tv_bind_weixin);
        // When unbound, tapping the header opens LoginActivity; the new code it may produce is
        // picked up by onResume.
        if (!weixinBound) {
            weixinTipView.setText(R.string.settings_modify_bind);
            weixinTipView.setTextColor(0xfff54149);
            findViewById(R.id.user_info).setClickable(true);
            findViewById(R.id.user_info).setOnClickListener((v) -> {
                Intent nextIntent = new Intent(WithdrawActivity.this, LoginActivity.class);
                startActivity(nextIntent);
            });
        } else {
            // When bound, the arrow is hidden and the row is made non-clickable.
            weixinTipView.setText(R.string.settings_modify_binded);
            weixinTipView.setTextColor(0xffa8a8a8);
            findViewById(R.id.iv_arrow_mobile).setVisibility(View.GONE);
            findViewById(R.id.user_info).setClickable(false);
        }
    }

    public boolean isActivityDestroyed() {
        return isDestroyed();
    }

    /**
     * Receives the clicks on the amount options.
     */
    public interface OptionAdapter {
        void onOptionClick(int index, float amount, WalletBean wallet, WalletBean.DataBean.WithdrawConfigBean config, View view);
    }



    /**
     * Does nothing if the current layout has no overlay; the close and confirm buttons both just
     * hide it again.
     */
    public final void showWithdrawOkView() {
        View withdrawOkView = findViewById(R.id.withdraw_ok_root);
        if(null !=withdrawOkView){

            withdrawOkView.setVisibility(View.VISIBLE);

            View buttonClose = withdrawOkView.findViewById(R.id.button_close);
            buttonClose.setOnClickListener((v) -> {
                findViewById(R.id.withdraw_ok_root).setVisibility(View.GONE);
            });

            View buttonConfirm = withdrawOkView.findViewById(R.id.button_confirm);
            buttonConfirm.setOnClickListener((v) -> {
                findViewById(R.id.withdraw_ok_root).setVisibility(View.GONE);
            });
        }
    }


}
