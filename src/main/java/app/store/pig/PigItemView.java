/*
 * Renders one store pig row and runs its purchase flow. bindItem copies the bound StorePig into
 * the views and calls updatePriceState, which colours the buy button from isPurchasable and the
 * daily coin counter kept in the "store.file" preferences. A click re-checks the same conditions
 * in order and notifies the adapter's dialog callback. It then either rewrites a pig-value pig's
 * price or counts a coin purchase and sends it through buyPig, and finally asks the adapter to
 * rebind every row. buyPig retries through a network error dialog.
 */
package app.store.pig;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;

import app.util.AppPreferences;
import app.pet.config.DayUtil;
import app.util.ToastUtils;
import app.analytics.event.Analytics;
import app.normetec.config.GameConfigReader;
import app.game.api.ApiManager;
import app.net.callable.Callback;

import com.cyvovia.normetec.common.http.api.bean.BuyPigByCoinBean;
import com.cyvovia.normetec.common.list.BaseItemView;
import com.cyvovia.normetec.common.views.OutlineTextView;
import com.cyvovia.normetec.farm.NetworkErrorDialogFragment;
import com.yqs.cn.jsb.R;

public class PigItemView extends BaseItemView {

    public PigAdapter adapter;
    public AppCompatImageView avatarView;
    public AppCompatTextView levelView;
    public AppCompatTextView nameView;
    public ConstraintLayout buyButton;
    public AppCompatImageView priceIconView;
    public AppCompatImageView lockIconView;
    public OutlineTextView priceView;

    // currently bound pig
    public StorePig pig;

    public PigItemView(Context context, PigAdapter adapter) {
        super(context);

        this.adapter = adapter;
        LayoutInflater.from(context).inflate(R.layout.item_store_pig_list, this);

        initViews();
    }

    public final void initViews() {
        avatarView = findViewById(R.id.pig_avatar_image_view);
        levelView = findViewById(R.id.pig_level_text_view);
        nameView = findViewById(R.id.pig_name_text_view);
        buyButton = findViewById(R.id.buy_button);
        priceIconView = findViewById(R.id.price_type_icon_image_view);
        lockIconView = findViewById(R.id.lock_icon);
        priceView = findViewById(R.id.price_text_view);

        // Checks run in a fixed order, and each failing check shows its own toast and stops: the
        // store's isEnabled flag, then affordability, then the coin limit.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getStore().isEnabled()) {
                    ToastUtils.showToast(getResources().getString(R.string.too_much_dogs_hint));
                    return;
                }

                if (!isPurchasable()) {
                    // Type 1 names coins in the message; any other type names pig value.
                    ToastUtils.showToast(pig.priceType == 1 ?
                                    getResources().getString(R.string.resource_not_afford_buying,
                                            getResources().getString(R.string.coin)) :
                                    getResources().getString(R.string.resource_not_afford_buying,
                                            getResources().getString(R.string.pig_value))
                    );
                    return;
                }

                // hasReachedCoinLimit runs before the priceType test, so even a pig-value click
                // can reset a stale coin counter to 0.
                if (hasReachedCoinLimit() && pig.priceType == 1) {
                    // reached today's limit of buying pigs with coins
                    Analytics.trackEvent("Store_Buy_ByCoin_UpToTimes");
                    ToastUtils.showToast(getResources().getString(R.string.use_coin_buy_too_many_times));
                    return;
                }
                adapter.getDialogCallback().onIndexSelected(pig.level);
                if (pig.priceType == 2) {
                    Analytics.trackEvent("Store_Buy_ByScore");
                    // No request is sent for a pig-value purchase; the row's price becomes the
                    // configured coin price for this level, and the rebind below displays it.
                    pig.price = GameConfigReader.getInstance().getPigInfo(pig.level).getCoinPrice();
                } else if (pig.priceType == 1) {
                    // The counter and timestamp are written before the request is sent, so the
                    // limit counts the attempt; retries from buyPig's error dialog do not raise
                    // the counter again.
                    AppPreferences appPreferences = AppPreferences.getInstance("store.file");
                    appPreferences.putInt2("coin_buy_times_today", appPreferences.getInt("coin_buy_times_today", 0) + 1);
                    appPreferences.putLong2("last_coin_buy_time", System.currentTimeMillis());
                    buyPig(pig.level);
                }
                // Rebinds all rows so each recomputes its button colour from the updated counter
                // and price.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void bindItem() {
        // Rows whose item is missing or not a StorePig keep their previous contents and previous
        // pig.
        if (item == null || item.getItem() == null || !(item.getItem() instanceof StorePig)) {
            return;
        }

        pig = (StorePig) item.getItem();

        avatarView.setImageResource(pig.imageRes);
        levelView.setText(getResources().getString(R.string.level_x_first_letter_capital, pig.level));
        nameView.setText(pig.name);
        if (!pig.enabled) {
            // Pigs that are not enabled get a gray tint over the avatar; the tint is cleared
            // otherwise because views are reused across rows.
            avatarView.setColorFilter(0xFF7E7E7E, PorterDuff.Mode.SRC_ATOP);
        } else {
            avatarView.clearColorFilter();
        }
        updatePriceState(pig.priceType, pig.getPriceText(), pig.soldOut);
    }

    /**
     * Returns false only when the price exceeds the relevant balance: getMinValue() for type 2,
     * getAmount() for type 1. An equal amount passes, e.g. price 500 against amount 500, and other
     * price types always pass.
     */
    public final boolean isPurchasable() {
        if ((pig.priceType == 2 && pig.price > adapter.getStore().getMinValue())
                || (pig.priceType == 1 && pig.price > adapter.getStore().getAmount())) {
            return false;
        }

        return true;
    }

    /**
     * Also writes state: if the stored last coin-buy time is not the same day as now, the counter
     * is zeroed first. Example: counter 3 with a last buy yesterday resets to 0 and returns false;
     * counter 3 with a last buy today returns true.
     */
    public final boolean hasReachedCoinLimit() {
        AppPreferences appPreferences = AppPreferences.getInstance("store.file");
        // when the last time used coin to buy pig is not today, set to 0
        if (!DayUtil.isSameDay(appPreferences.getLong("last_coin_buy_time", 0L), System.currentTimeMillis())) {
            appPreferences.putInt2("coin_buy_times_today", 0);
        }

        return appPreferences.getInt("coin_buy_times_today", 0) >= 3;
    }

    /**
     * The sold-out branch disables clicks, so the other branch must re-enable them and restore
     * icon and text visibility on a reused view.
     */
    public final void updatePriceState(int priceType, String priceText, boolean soldOut) {
        if (soldOut) {   // sold out
            buyButton.setBackgroundResource(R.drawable.store_pig_list_button_background_gray);
            priceIconView.setVisibility(GONE);
            priceView.setVisibility(GONE);
            lockIconView.setVisibility(VISIBLE);
            buyButton.setClickable(false);
        } else { // not sold out
            priceIconView.setVisibility(VISIBLE);
            priceView.setVisibility(VISIBLE);
            lockIconView.setVisibility(GONE);

            priceView.setText(priceText);
            buyButton.setClickable(true);
            // A coin pig that is affordable but already bought 3 times today falls to the gray
            // branch, while the limit never grays a pig-value pig.
            if (isPurchasable() &&
                    (!hasReachedCoinLimit() || priceType != 1)) {    // affordable and not out of limit

                switch (priceType) {
                    case 1: // coin
                        buyButton.setBackgroundResource(R.drawable.selector_store_pig_list_button_background_yellow);
                        priceIconView.setImageResource(R.drawable.store_pig_list_item_coin_yellow);
                        priceView.setStrokeColor(0xFF934105);
                        break;

                    case 2: // pig value
                        buyButton.setBackgroundResource(R.drawable.selector_store_pig_list_button_background_blue);
                        priceIconView.setImageResource(R.drawable.store_pig_list_item_diamond_blue);
                        priceView.setStrokeColor(0xFF0B61AA);
                        break;

                }
            } else {    // not affordable, gray
                buyButton.setBackgroundResource(R.drawable.store_pig_list_button_background_gray);
                priceView.setStrokeColor(0xFF8E8E8E);
                switch (priceType) {
                    case 1: // coin
                        priceIconView.setImageResource(R.drawable.store_pig_list_item_coin_gray);
                        break;

                    case 2: // pig value
                        priceIconView.setImageResource(R.drawable.store_pig_list_item_diamond_gray);
                        break;
                }
            }
        }
    }

    /**
     * Sends one coin purchase for the given level. A non-zero response code is handled like a
     * transport failure: the network error dialog appears, and its submit calls buyPig again. A
     * zero code only records the analytics event.
     */
    public final void buyPig(int level) {
        Callback<BuyPigByCoinBean> callback = new Callback<BuyPigByCoinBean>() {
            @Override
            public void onSuccess(BuyPigByCoinBean bean) {
                if (bean.getCode() != 0) {
                    onFailure(bean.getMessage());
                } else {
                    Analytics.trackEvent("Store_Buy_ByCoin");
                }
            }

            @Override
            public void onFailure(String msg) {
                NetworkErrorDialogFragment.show(adapter.getDialogCallback().getFragmentManager())
                        .setSubmitListener(new NetworkErrorDialogFragment.SubmitListener() {
                            @Override
                            public void onSubmit() {
                                buyPig(level);
                            }
                        });
            }
        };

        // The request uses the level argument, so a retry after the row is rebound buys the level
        // originally chosen.
        ApiManager.getInstance().buyPigByCoin(level, callback);
    }

}
