/*
 * Loads the waterfall as strategy type "preemption". The vendors of all groups go into one
 * single-slot queue, so they run one at a time, and the first vendor that returns ads cancels the
 * rest of that queue. A round succeeds when the best loaded CPM reaches the highest first-vendor
 * minimum price across the groups; otherwise rounds repeat after the configured gap until
 * getMaxRetryNumber rounds have run.
 */
package app.ads.task;

import android.support.annotation.Nullable;

import ads.config.AdPlacementConfig.PreemptionConfig;
import ads.config.AdPlacementConfig.WaterfallConfig;
import ads.config.AdPlacementConfig.WaterfallItem;
import ads.core.Ad2;
import app.etl.params.AdError;
import app.etl.params.AppContext;
import app.etl.params.Logger;
import app.task2.TaskListener;

import java.util.ArrayList;
import java.util.List;

public class PreloadStrategy extends LoadStrategy {
    public PreemptionConfig preemptionPolicy;

    /**
     * Reset by prepareTasks at the start of each round.
     */
    public boolean preemptionSucceeded = false;

    public PreloadStrategy(@Nullable WaterfallConfig WaterfallConfig, @Nullable
            PreemptionConfig
            preemptionConfig) {
        super(WaterfallConfig, "AcbAdPreemptionStrategy");
        context = AppContext.get();
        this.preemptionPolicy = preemptionConfig;
        strategyType = "preemption";
    }

    public void setSources(@Nullable WaterfallConfig WaterfallConfig, @Nullable
            PreemptionConfig
            preemptionConfig) {
        this.groupProvider = WaterfallConfig;
        this.preemptionPolicy = preemptionConfig;
    }

    @Override
    public void onSingleVendorLoaded(SingleLoadAd singleLoadAd, List<Ad2> ads,
                                     AdError error,
                                     TaskListener listener) {
        if (ads == null || ads.size() == 0) {
            return;
        }
        Logger.info(getLogTag(this), "SingleVendorLoadTask  onLoadFinish");
        Logger.log(getLogTag(this), "load Ad(" + singleLoadAd.getPlacement().getVendorName() +
                ") : " + ads);
        onAdsLoaded(ads);
        // Only group 0 is cancelled; a bid group appended by addBidTask is left running.
        TimeoutTask currentGroup = dispatchers.get(0);
        currentGroup.cancelAll();
        // Example: first vendors with minimum prices 1.5 and 3.0 give 3.0, so an ad at 2.0 leaves
        // this false and another round may follow.
        preemptionSucceeded = getMaxCpm(ads) >= getMaxConfigCpm();
    }

    /**
     * Starts from 0, so a null list or negative CPMs give 0.
     */
    public final float getMaxCpm(List<Ad2> ads) {
        float maxCpm = 0;
        if (ads == null) {
            return maxCpm;
        }
        for (Ad2 ad : ads) {
            Logger.info(getLogTag(this), "Get Max Cpm = " + ad.getCpmInfo());
            maxCpm = Math.max(ad.getCpmInfo(), maxCpm);
        }
        return maxCpm;
    }

    /**
     * Returns -1 for every group, in place of the group's load timeout used by LoadStrategy.
     */
    @Override
    public long getVendorDelay(int groupIndex) {
        return -1;
    }

    /**
     * Start delay in seconds converted to milliseconds; used only when start gets a floor of 0 or
     * more.
     */
    @Override
    public long getRoundWaitMillis() {
        return preemptionPolicy.getStartDelayInSecond() * 1000;
    }

    @Override
    public void onRoundFinished() {
        Logger.log(getLogTag(this), "handleRoundFinished");
        // roundIndex counts the rounds begun so far, so a maximum of 3 ends after the third round.
        // A gap of 1.5 seconds becomes 1500 ms.
        if (preemptionSucceeded || roundIndex >= preemptionPolicy.getMaxRetryNumber()) {
            onLoadFinished(lastError);
        } else {
            startRoundAfter((long) (preemptionPolicy.getRoundGapInSecond() * 1000));
        }
    }

    @Override
    public boolean prepareTasks() {
        boolean taskAdded = false;
        vendorGroups = groupProvider.getItems();
        dispatchers = new ArrayList<>();
        dispatchers.add(new TimeoutTask(1));
        preemptionSucceeded = false;
        for (int groupIndex = 0; groupIndex < vendorGroups.size(); ++groupIndex) {
            // Every group uses index 0, so addBidTask treats each won bid as coming from the last
            // group and appends it as a new group.
            if (addVendorGroupTasks(context, 0, vendorGroups.get(groupIndex))) {
                taskAdded = true;
            }
        }
        return taskAdded;
    }

    /**
     * Highest minimum price among the first vendors of the groups; empty groups are skipped, and
     * the result is 0 when there are none.
     */
    public final float getMaxConfigCpm() {
        float cpm = 0;
        if (vendorGroups != null) {
            for (WaterfallItem item : vendorGroups) {
                if (item.getVendors().size() > 0) {
                    cpm = Math.max(item.getVendors().get(0).getMinPrice(), cpm);
                }
            }
        }
        return cpm;
    }

}
