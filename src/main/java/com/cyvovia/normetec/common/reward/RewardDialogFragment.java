/*
 * Shows a reward result dialog for coins, score, HP or phone crumbs, with an optional button to
 * double the reward through a rewarded ad. createAndShow checks the reward type, packs the
 * arguments into a Bundle, and onCreate unpacks them into fields. onViewCreated then builds the
 * views, starts the close countdown and loads a native ad into the ad container. When the
 * inherited ad flow reports a reward, onAdRewarded calls the doubling endpoint that matches
 * dialogType. On success the new totals go to the views, the application statics and Unity.
 * onDestroy stops the animation and the timer and releases the ad objects.
 */
package com.cyvovia.normetec.common.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ads.core.NativeAdAdapter2;
import ads.container.AdContainerIds;
import app.etl.params.AdError;
import ad.express.view.ExpressAdManager;
import ad.express.view.ExpressAdView;
import app.ads.nativead2.NativeAd;
import ad.strategy.AdStrategy;
import ad.strategy.InterstitialAdManager;
import app.analytics.event.Analytics;
import app.normetec.config.ConfigManager;
import app.normetec.config.GameConfigReader;
import app.normetec.config.PigLevelInfo;
import app.game.api.ApiManager;
import app.net.callable.Callback;
import app.pet.config.CompactNumberFormat;
import app.pet.config.DeviceUtil;
import app.pet.config.RemoteConfig;
import app.pig.ValueNotifier;
import app.util.ToastUtils;

import com.cyvovia.normetec.NormeTecApplication;
import com.cyvovia.normetec.common.dialog.BaseDialogFragment;
import com.cyvovia.normetec.common.dialog.BaseShowAgainAfterAdDialogFragment;
import com.cyvovia.normetec.common.http.api.bean.PigStatusBean;
import com.cyvovia.normetec.common.http.api.bean.RewardDoubleBean;
import com.cyvovia.normetec.unity.support.NativeAPI;
import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.yqs.cn.jsb.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardDialogFragment extends BaseShowAgainAfterAdDialogFragment {

    private static final String BUNDLE_KEY_EVENT_ID = "bundle_key_event_id";
    private static final String BUNDLE_KEY_REWARD_TYPE = "bundle_key_reward_type";
    private static final String BUNDLE_KEY_REWARD_VALUE = "bundle_key_reward_value";
    private static final String BUNDLE_KEY_REWARD_EVENT_TYPE = "bundle_key_reward_event_type";
    private static final String BUNDLE_KEY_REWARD_EVENT_ID = "bundle_key_reward_event_id";
    private static final String BUNDLE_KEY_TOTAL_COIN = "bundle_key_total_coin";
    private static final String BUNDLE_KEY_SOURCE = "bundle_key_source";
    private static final String BUNDLE_KEY_TYPE = "bundle_key_type";
    private static final String BUNDLE_KEY_CAN_DOUBLE_REWARD = "bundle_key_can_double_reward";
    private static final String TAG = "RewardDialogFragment";

    public TextView coinValueText;
    public String eventId;
    public int rewardType; // 奖励类别：C币、积分
    public double rewardValue;// 奖励数量
    public int rewardEventType;// 获取奖励的种类（1#每日任务，2#宝箱，7#升级）
    public int rewardEventId; // 获取奖励的种类ID（比如每日任务的任务id）
    public int totalCoin; // 总C币数目
    public String source;
    /**
     * Selects the layout variant. The value 1 is the coin dialog, 2 is the HP dialog, 3 is the
     * phone-crumb dialog, and anything else gets the default content view.
     */
    public int dialogType;
    public boolean canDoubleReward;
    public View lightView;
    public ImageView doubleButton;
    /**
     * Becomes true only after a doubling request succeeds. Callers read it through isDoubled.
     */
    public boolean hasDoubled;
    public TextView moneyValueText;
    public FrameLayout adContainer;
    public ProgressBar adLoadingProgressBar;
    public TextView adErrorView;
    public TextView contentValueText;
    public NativeAd nativeAd;
    public NativeAdAdapter2 nativeAdAdapter;
    public Animation lightAnimation;
    /**
     * Is null for the lottery source and after onDestroy. CloseCountdownTick reads it through
     * getCloseTimer, so a tick that runs after destruction has no timer to cancel.
     */
    public Timer closeTimer;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    /**
     * Is set once the doubling ad has been watched, through reshowAfterDelay. After that, closing
     * the dialog no longer tries to show an interstitial.
     */
    public boolean rewardAdWatched = false;

    public TextView contentText;

    // Native Ad信息，即推广广告。
    public ExpressAdView expressAdView;

    /**
     * Opens the coin dialog (dialogType 1) with an empty event id. Until updateReward supplies an
     * id, isRewardReady is false and the double button only shows a toast.
     */
    public static RewardDialogFragment newInstance(FragmentManager fragmentManager,
                                                   int type, double rewardValue, int eventType, int eventId, int totalCoin, String source, boolean canDoubleReward) {
        return createAndShow(fragmentManager, "", type, rewardValue, eventType, eventId, totalCoin, source, 1, canDoubleReward);
    }

    /**
     * Like newInstance, but with a known event id, and doubling is always offered.
     */
    public static RewardDialogFragment newInstanceForEvent(FragmentManager fragmentManager, String eventId,
                                                           int type, double rewardValue, int eventType,
                                                           int rewardEventId, int totalCoin, String source) {
        return createAndShow(fragmentManager, eventId, type, rewardValue, eventType, rewardEventId, totalCoin, source, 1, true);
    }

    public static RewardDialogFragment createAndShow(FragmentManager fragmentManager, String eventId,
                                                     int type, double rewardValue, int eventType,
                                                     int rewardEventId, int totalCoin, String source, int dialogType, boolean canDoubleReward) {
        // Only reward types 1, 2, 3, 4 and 10 are accepted. Any other type throws before a
        // fragment is created or shown.
        if (type != 2 &&
                type != 1 &&
                type != 10 &&
                type != 3 &&
                type != 4) {
            throw new IllegalStateException("The reward type of " + type + " is illegal!!!");
        }

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_EVENT_ID, eventId);
        bundle.putInt(BUNDLE_KEY_REWARD_TYPE, type);
        bundle.putDouble(BUNDLE_KEY_REWARD_VALUE, rewardValue);
        bundle.putInt(BUNDLE_KEY_REWARD_EVENT_TYPE, eventType);
        bundle.putInt(BUNDLE_KEY_REWARD_EVENT_ID, rewardEventId);
        bundle.putInt(BUNDLE_KEY_TOTAL_COIN, totalCoin);
        bundle.putString(BUNDLE_KEY_SOURCE, source);
        bundle.putInt(BUNDLE_KEY_TYPE, dialogType);
        bundle.putBoolean(BUNDLE_KEY_CAN_DOUBLE_REWARD, canDoubleReward);

        RewardDialogFragment fragment = new RewardDialogFragment();
        fragment.setArguments(bundle);
        BaseDialogFragment.showDialogSafely(fragment, fragmentManager, TAG);
        return fragment;
    }

    /**
     * Static accessor so CloseCountdownTick can reach the timer. It returns null once onDestroy
     * has cleared the field.
     */
    public static Timer getCloseTimer(RewardDialogFragment fragment) {
        return fragment.closeTimer;
    }

    @SuppressLint("SetTextI18n")
    public final void initViews(View view) {
        this.setBackgroundColor(0xF2000000);
        adContainer = view.findViewById(R.id.ad_container_view);
        adLoadingProgressBar = view.findViewById(R.id.ad_loading_progress_bar);
        adErrorView = view.findViewById(R.id.ad_error_view);
        adErrorView.setOnClickListener(v -> {
            loadNativeAd();
        });

        TextView contentType = view.findViewById(R.id.content_type);
        ImageView bigCoinIcon = view.findViewById(R.id.big_coin_icon);
        ImageView highest_dog_icon = view.findViewById(R.id.highest_dog_icon);
        // contentValueText has to be found before showRewardValue, which writes the truncated
        // reward into it.
        contentValueText = view.findViewById(R.id.content_value);

        showRewardValue();

        doubleButton = view.findViewById(R.id.reward_double_btn);
        contentText = view.findViewById(R.id.content_text);

        // Only types 1, 2 and 4 get their own styling. Types 3 and 10 keep whatever the layout
        // defines. Type 4 also hides the double button outright.
        if (rewardType == 2) {
            doubleButton.setImageResource(R.drawable.reward_double_pig_value_text_icon);
            bigCoinIcon.setImageResource(R.drawable.reward_big_pig_value_icon);
            contentValueText.setTextColor(0xFF0C7EFF);
            contentType.setText(R.string.pig_value);
        } else if (rewardType == 1) {
            doubleButton.setImageResource(R.drawable.reward_double_coin_text_icon);
            contentValueText.setTextColor(0xFF343434);
            bigCoinIcon.setImageResource(R.drawable.reward_big_coin_icon);
            contentType.setText(R.string.coin);
        } else if (rewardType == 4) {
            contentText.setText(getActivity().getResources().getString(R.string.reward_redpacket_tip));
            doubleButton.setVisibility(View.GONE);
            contentValueText.setTextColor(0xFF343434);
            bigCoinIcon.setImageResource(R.drawable.reward_big_coin_icon);
            contentType.setText(R.string.coin);
        }

        // For an upgrade event the coin icon is swapped for the pig-level icon, but only if config
        // has that level. If it doesn't, both icons keep their layout visibility.
        if (rewardEventType == 7) {
            PigLevelInfo pigInfo = GameConfigReader.getInstance().getPigInfo(rewardEventId);
            if (pigInfo != null) {
                highest_dog_icon.setImageResource(pigInfo.getIconRes());
                highest_dog_icon.setVisibility(View.VISIBLE);
                bigCoinIcon.setVisibility(View.GONE);
            }
        } else {
            highest_dog_icon.setVisibility(View.GONE);
            bigCoinIcon.setVisibility(View.VISIBLE);
        }

        coinValueText = view.findViewById(R.id.coin_value_text);
        moneyValueText = view.findViewById(R.id.money_value_text);
        updateCoinText(totalCoin);

        View closeBtn = view.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(v -> {
            // An interstitial may appear on close only when the remote toggle is on, the reward is
            // not type 4 and the doubling ad was not watched. Whatever happens here, the dialog is
            // dismissed afterwards.
            if (RemoteConfig.isIntervalToggleOn()
                    && rewardType != 4
                    && !rewardAdWatched) {
                sharedPreferences = getActivity().getSharedPreferences("shared", Context.MODE_PRIVATE);
                long last_double_time = sharedPreferences.getLong("last_double_time", 0);

                boolean showFlag = true;
                // A stored time of 0 means no interstitial was shown yet, so the first close
                // always qualifies. Otherwise the elapsed milliseconds are compared in seconds.
                // For example, with an interval of 60 and the last one shown 45000 ms ago, 45 <
                // 60, so nothing is shown.
                if (last_double_time != 0) {
                    long cur_time = System.currentTimeMillis();
                    long diff = cur_time - last_double_time;
                    long interval = RemoteConfig.getInterval();
                    showFlag = diff / 1000 >= interval;
                }

                if (showFlag) {
                    // The timestamp is committed synchronously before the interstitial is
                    // requested, so the next close measures from this attempt even if the ad fails
                    // to show.
                    editor = sharedPreferences.edit();
                    editor.putLong("last_double_time", System.currentTimeMillis());
                    editor.commit();
                    NativeAPI.showInterstitialForRewardPage("refuse_double");
                }
            }
            dismissWithAnimation();
        });
        doubleButton.setOnClickListener(v -> {
            // An empty event id means the server reward record is not known yet, so doubling
            // cannot be reported. The user gets a toast instead of an ad.
            if (!isRewardReady()) {
                ToastUtils.showToastRes(R.string.reward_calling_not_finished);
            } else {
                logClick();
                showAd();
            }
        });

        lightView = view.findViewById(R.id.light_view);
        // Rotates the light around its own centre, one full turn every 10 seconds, repeated
        // forever. onDestroy cancels it.
        lightAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        lightAnimation.setFillAfter(true);
        lightAnimation.setDuration(10000);
        lightAnimation.setRepeatCount(Animation.INFINITE);
        // 匀速旋转
        lightAnimation.setInterpolator(new LinearInterpolator());
        lightView.startAnimation(lightAnimation);

        // This local variable shadows the closeTimer field, which is why the Timer is assigned
        // through this.
        TextView closeTimer = view.findViewById(R.id.close_timer);
        // The lottery source skips the countdown and shows the close button at once.
        if (TextUtils.equals(source, "lottery")) {
            closeTimer.setVisibility(View.GONE);
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            // The timer is a daemon timer. Its first tick comes after one second, then one every
            // second. CloseCountdownTick cancels it at zero, and so does onDestroy.
            this.closeTimer = new Timer(true);
            this.closeTimer.schedule(new CloseCountdownTask(this, closeTimer, closeBtn),
                    1000, 1000);
        }

        loadNativeAd();
        //增加生命值弹窗逻辑
        if (dialogType == 2) {
            bigCoinIcon.setImageResource(R.drawable.reward_big_hp_icon);
            doubleButton.setImageResource(R.drawable.reward_double_hp_text_icon);
            ImageView hpIcon = view.findViewById(R.id.coin_image_view);
            hpIcon.setImageResource(R.drawable.reward_small_hp_icon);
            TextView myValue = view.findViewById(R.id.my_coin_text);
            myValue.setText(R.string.my_hp);
            contentType.setText(R.string.hp);

            view.findViewById(R.id.content_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.content_view_phone).setVisibility(View.GONE);
        } else if (dialogType == 3) {
            bigCoinIcon.setImageResource(R.drawable.reward_big_phone_icon);
            view.findViewById(R.id.content_view).setVisibility(View.GONE);
            View viewPhone = view.findViewById(R.id.content_view_phone);
            viewPhone.setVisibility(View.VISIBLE);

            // The phone view replaces the normal content view, so the ad container is re-anchored
            // below it, and requestLayout applies the new constraint.
            View adView = view.findViewById(R.id.ad_container_root);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) adView.getLayoutParams();
            lp.topToBottom = R.id.content_view_phone;
            adView.requestLayout();

            String tip = String.format(getString(R.string.lottery_phone_get_tip), rewardValue);
            TextView tipText = view.findViewById(R.id.content_type_phone);
            tipText.setText(tip);
            ProgressBar crumbProgress = view.findViewById(R.id.content_progress);
            crumbProgress.setSecondaryProgress(100);
            int crumbDes = ConfigManager.getInstance().getPhoneCrumbCount();
            float crumbIndex = NormeTecApplication.phoneCrumbProgress;
            // This is float division of the collected crumbs by the required count, scaled to the
            // bar's maximum. For example, 2.5 crumbs of 10 with a max of 100 gives 0.25, so
            // progress is 25 and the text reads "2.5/10". Zero crumbs reads "0/10".
            float radio = crumbIndex / crumbDes;
            int progress = (int) (radio * crumbProgress.getMax());
            crumbProgress.setProgress(progress);
            String progress_str = crumbIndex == 0 ? String.format("0/%d", crumbDes) : String.format("%.1f/%d", crumbIndex, crumbDes);
            TextView crumb_progress = view.findViewById(R.id.progress_value);
            crumb_progress.setText(progress_str);
        } else {
            view.findViewById(R.id.content_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.content_view_phone).setVisibility(View.GONE);
        }

        // Runs last, so it hides the double button whatever the earlier branches set.
        if (!canDoubleReward) {
            doubleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Composes an event name from the reward type, the action suffix and the event type. For
     * example, coins (type 1), "_Click" and event type 2 give "RewardAlert_Coin_Click_Treasure".
     * Types without a mapping add nothing for that part.
     */
    public final void logRewardAlert(String event) {

        StringBuilder sb = new StringBuilder("RewardAlert");
        if (rewardType == 2) {
            sb.append("_Score");
        } else if (rewardType == 1) {
            sb.append("_Coin");
        }
        sb.append(event);

        String index = "";
        switch (rewardEventType) {
            case 1: {
                index = "_DailyTask";
                break;
            }
            case 5: {
                index = "_LuckyDraw";
                break;
            }
            case 11: {
                index = "_PitProps";
                break;
            }
            case 2: {
                index = "_Treasure";
                break;
            }
            case 16: {
                index = "_Checkin";
                break;
            }
            case 12: {
                index = "_FloatBox";
                break;
            }
            case 7: {
                index = "_Upgrade";
                break;
            }
            case 20: {
                index = "_GameTask";
                break;
            }
        }
        sb.append(index);

        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("coin", String.valueOf(rewardValue));
    }

    public final void logClick() {
        logRewardAlert("_Click");
    }

    public final void logShow() {
        logRewardAlert("_Show");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments == null) {
            dismissAllowingStateLoss();
            return;
        }
        rewardAdWatched = false;
        eventId = arguments.getString(BUNDLE_KEY_EVENT_ID);
        rewardType = arguments.getInt(BUNDLE_KEY_REWARD_TYPE);
        rewardValue = arguments.getDouble(BUNDLE_KEY_REWARD_VALUE);
        rewardEventType = arguments.getInt(BUNDLE_KEY_REWARD_EVENT_TYPE);
        rewardEventId = arguments.getInt(BUNDLE_KEY_REWARD_EVENT_ID);
        totalCoin = arguments.getInt(BUNDLE_KEY_TOTAL_COIN);
        source = arguments.getString(BUNDLE_KEY_SOURCE);
        // The doubling ad is reported under the reward's source.
        placementId = source;
        dialogType = arguments.getInt(BUNDLE_KEY_TYPE);
        canDoubleReward = arguments.getBoolean(BUNDLE_KEY_CAN_DOUBLE_REWARD);

        // Preloads an interstitial while the remote toggle is on, so the close-button interstitial
        // has a chance to be ready.
        if (RemoteConfig.isIntervalToggleOn()) {
            InterstitialAdManager.getInstance().preloadAd();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_reward_layout;
    }

    public void initData() {

    }

    @Override
    public void onAdRewarded() {

        if (dialogType == 1) {
            requestDoubleCoinReward();
        } else if (dialogType == 2) {
            requestDoubleHpReward();
        }
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();
        logShow();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroy() {
        if (lightAnimation != null) {
            lightAnimation.cancel();
            lightAnimation = null;
        }

        if (lightView != null) {
            lightView.clearAnimation();
        }

        if (closeTimer != null) {
            closeTimer.cancel();
            closeTimer = null;
        }

        releaseResources();
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    public final void updateCoinText(int value) {

        // Returns early when the fragment is detached, because updateCoinText can also be reached
        // from network callbacks and from updateReward.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        coinValueText.setText(String.valueOf(value));
        // The approximate money line applies only to the coin dialog, and is built from the
        // formatted count and the currency string.
        if (dialogType == 1) {
            moneyValueText.setText("≈" + CompactNumberFormat.formatCount(value) + getResources().getString(R.string.yuan));
        }

        // Event type 16, which logRewardAlert labels as check-in, also pushes the new total to
        // ValueNotifier.
        if (rewardEventType == 16) {
            ValueNotifier.sendCoinValue(value);
        }
    }

    /**
     * Reports the doubled coin reward. A response code of 0 is success; any other code shows the
     * server message as a toast.
     */
    public final void requestDoubleCoinReward() {
        // 调取接口进行金币翻倍
        ApiManager.getInstance().reportRewardDouble(eventId, rewardType, rewardValue,
                rewardEventType, rewardEventId, new Callback<RewardDoubleBean>() {
                    @Override
                    public void onSuccess(RewardDoubleBean bean) {
                        if (bean.getCode() == 0) {
                            RewardDoubleBean.DataBean data = bean.getData();
                            int total_coin_value = data.getTotal_coin_value();
                            // A non-positive total leaves the coin text as it is, but Unity and
                            // the application total still get the returned value below.
                            if (total_coin_value > 0) {
                                updateCoinText(total_coin_value);
                            }
                            // The cast binds before the multiplication. For example, a reward of
                            // 12.7 shows 12 * 2 = 24.
                            contentValueText.setText(String.valueOf((int) rewardValue * 2));
                            NativeAPI.logEventCoinAdd(source, (int) rewardValue, "double");
                            hasDoubled = true;

                            // 如果用户成功请求翻倍接口，则告诉 unity 金币发生变化
                            PigStatusBean bean1 = new PigStatusBean();
                            bean1.getData().setCoin_value(data.getTotal_coin_value());
                            NormeTecApplication.totalCoinValue = data.getTotal_coin_value();
                            UnityHttpSupport.instance.sendOutGameStatusMessageSuccess(bean1);
                        } else {
                            ToastUtils.showToastAsync(bean.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtils.showToastAsync(error);
                    }
                });
    }

    /**
     * Same flow as requestDoubleCoinReward for HP. It reads getTotal_value, tracks an hp_add
     * event, and updates the HP total in the application static and in Unity.
     */
    public final void requestDoubleHpReward() {
        // 调取接口进行生命值翻倍
        ApiManager.getInstance().requestRewardDouble(eventId, rewardType, rewardValue, new Callback<RewardDoubleBean>() {
            @Override
            public void onSuccess(RewardDoubleBean bean) {
                if (bean.getCode() == 0) {
                    RewardDoubleBean.DataBean data = bean.getData();
                    int total_coin_value = data.getTotal_value();
                    if (total_coin_value > 0) {
                        updateCoinText(total_coin_value);
                    }
                    contentValueText.setText(String.valueOf((int) rewardValue * 2));
                    JSONObject params = null;
                    try {
                        params = new JSONObject();
                        params.put("source", source);
                        params.put("add_num2", rewardValue);
                        params.put("type", "double");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Analytics.trackEvent("hp_add", params);
                    hasDoubled = true;
                    // 如果用户成功请求翻倍接口，则告诉 unity 生命值发生变化
                    PigStatusBean bean1 = new PigStatusBean();
                    bean1.getData().setHp_value(data.getTotal_value());
                    NormeTecApplication.hp = data.getTotal_value();
                    UnityHttpSupport.instance.sendOutGameStatusMessageSuccess(bean1);
                } else {
                    ToastUtils.showToastAsync(bean.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showToastAsync(error);
            }
        });
    }

    public final ExpressAdView createNativeAd() {
        // Builds the express ad view with the current express strategy. Its custom layout maps the
        // ad slots onto ids in ad_layout. The view is added to adContainer so that it fills it.
        ExpressAdView expressAdView = new ExpressAdView(getActivity(), AdStrategy.getInstance().getExpressStrategy(), "");
        expressAdView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        AdContainerIds adContainerIds = new AdContainerIds(R.layout.ad_layout);
        adContainerIds.setActionId(R.id.ad_conner);
        adContainerIds.setTitleId(R.id.title_text);
        adContainerIds.setArrowId(R.id.image_view);
        adContainerIds.setSubtitleId(R.id.download_btn);
        adContainerIds.setBodyId(R.id.content_text);
        expressAdView.setCustomLayout(adContainerIds);
        expressAdView.setExpressAdViewListener(new ExpressAdView.ExpressAdViewListener() {
            // Clicks and impressions are both tracked with the displayed CPM and eCPM, and also
            // recorded in AdStrategy.
            @Override
            public void onAdClicked(ExpressAdView expAdView) {
                float ecpmInfo = expAdView.getAdDisplayedCpmInfo();
                float bidingEcpmInfo = expAdView.getAdDisplayedEcpm();
                Analytics.trackEvent("native_click", "source", source, "ecpm", ecpmInfo, "biding", bidingEcpmInfo);
                AdStrategy.getInstance().recordNativeClick();
            }

            @Override
            public void onAdShown(ExpressAdView expAdView) {
                float ecpmInfo = expAdView.getAdDisplayedCpmInfo();
                float bidingEcpmInfo = expAdView.getAdDisplayedEcpm();
                Analytics.trackEvent("native_did_show", "source", source, "ecpm", ecpmInfo, "biding", bidingEcpmInfo);
                AdStrategy.getInstance().recordNativeShow();
            }
        });
        // 设置广告自动切换时间
        expressAdView.setAutoSwitchAd(0);
        adContainer.addView(expressAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return expressAdView;
    }

    public final boolean isRewardReady() {
        // Doubling is possible only once an event id is present. newInstance starts with an empty
        // one.
        return !TextUtils.isEmpty(eventId);
    }

    /**
     * The event id is always replaced. The value and coin text refresh only when they change, and
     * a changed value goes through showRewardValue, which logs the coin-add event again.
     */
    public void updateReward(String eventId, double rewardValue, int totalCoin) {
        this.eventId = eventId;
        if (this.rewardValue != rewardValue) {
            this.rewardValue = rewardValue;
            showRewardValue();
        }

        if (this.totalCoin != totalCoin) {
            this.totalCoin = totalCoin;
            updateCoinText(totalCoin);
        }
    }

    public boolean isDoubled() {
        return hasDoubled;
    }

    @Override
    public void reshowAfterDelay(boolean dismiss) {
        if (dismiss) {
            doubleButton.setVisibility(View.GONE);
            loadNativeAd();
            rewardAdWatched = true;
        } else {
            doubleButton.setVisibility(View.VISIBLE);
        }
        super.reshowAfterDelay(dismiss);
    }

    /**
     * Preloads one express ad for later use. loadNativeAd calls it after every prepare, whether it
     * succeeds or fails.
     */
    public void notifyAdReady() {
        ExpressAdManager.getInstance().preload(1, AdStrategy.getInstance().getExpressStrategy());
    }

    public final void showRewardValue() {
        // The value is truncated, so 12.7 shows as 12. The coin-add event is logged each time this
        // runs.
        contentValueText.setText(String.valueOf((int) rewardValue));
        NativeAPI.logEventCoinAdd(source, (int) rewardValue);
    }

    /**
     * Can be called more than once: each ad object is released and nulled only if present, and the
     * container is emptied.
     */
    public final void releaseResources() {
        if (nativeAd != null) {
            nativeAd.cancel();
            nativeAd = null;
        }

        if (nativeAdAdapter != null) {
            nativeAdAdapter.release();
            nativeAdAdapter = null;
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    public final void showAdContainer() {
        // The three show methods keep exactly one of the ad container, the loading spinner and the
        // error text visible.
        adContainer.setVisibility(View.VISIBLE);
        adLoadingProgressBar.setVisibility(View.GONE);
        adErrorView.setVisibility(View.GONE);
    }

    public final void showAdError() {
        adContainer.setVisibility(View.GONE);
        adLoadingProgressBar.setVisibility(View.GONE);
        adErrorView.setVisibility(View.VISIBLE);
    }

    public final void showAdLoading() {
        adContainer.setVisibility(View.GONE);
        adErrorView.setVisibility(View.GONE);
        adLoadingProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Starts or retries the native ad. It runs at view creation, from the error view and after the
     * doubling ad is dismissed. An existing express view is reused, so the prepare result decides
     * what is shown.
     */
    public final void loadNativeAd() {

        // While attribution is pending, nothing is loaded and the ad area keeps its current state.
        if (DeviceUtil.isAttributionPending()) {
            return;
        }

        // Without an activity no view can be built, so any ad objects held are released instead.
        if (getActivity() == null) {
            releaseResources();
            return;
        }

        showAdLoading();
        NativeAPI.logEventNativeADWillShow(source);
        if (expressAdView == null) {
            expressAdView = createNativeAd();
        }

        expressAdView.prepareAd(new ExpressAdView.PrepareListener() {

            @Override
            public void onAdReady(ExpressAdView expAdView, float ecpm) {
                // The ready ad is displayed immediately, and then the loading state switches to
                // the container.
                expAdView.refreshAdNow();
                showAdContainer();
                notifyAdReady();
            }

            @Override
            public void onPrepareAdFailed(ExpressAdView expAdView, AdError adError) {

                if (adError != null) {
                    Analytics.trackEvent("native_prepare_fail", "source", source,
                            "error_code", adError.getCode(), "error_msg", adError.getMessage());
                }
                // The view is destroyed on failure and taken out, so a retry from the error view
                // builds a new one.
                expAdView.destroy();
                adContainer.removeView(expAdView);
                expressAdView = null;
                showAdError();
                notifyAdReady();
            }
        });
    }
}
