/*
 * Runs the vendor groups for a single round as strategy type "higherCPM". Each group gets its own
 * TimeoutTask sized by its parallel count, non-empty ad lists go straight to onAdsLoaded, and the
 * end of the round ends the load with lastError.
 */
package app.ads.task;

import ads.config.AdPlacementConfig;
import ads.core.Ad2;
import app.etl.params.AdError;
import app.etl.params.Logger;
import app.task2.TaskListener;

import java.util.ArrayList;
import java.util.List;

public class PreemptionStrategy extends LoadStrategy {

    public PreemptionStrategy(AdPlacementConfig.WaterfallConfig WaterfallConfig, AdPlacementConfig.LoadStrategyConfig
            roundInfo) {
        super(WaterfallConfig, "AcbAdLoadHigherCPMStrategy");
        strategyType = "higherCPM";
    }

    /**
     * Replaces only the waterfall, which the next prepareTasks reads.
     */
    public void setSources(AdPlacementConfig.WaterfallConfig WaterfallConfig, AdPlacementConfig.LoadStrategyConfig
            roundInfo) {
        this.groupProvider = WaterfallConfig;
    }

    /**
     * Failures are not handled here; the shared load callback already stores them in lastError.
     */
    @Override
    public void onSingleVendorLoaded(SingleLoadAd singleLoadAd, List<Ad2> ads,
                                     AdError error,
                                     TaskListener listener) {
        if (ads == null || ads.size() == 0) {
            return;
        }
        Logger.info(getLogTag(this), "SingleVendorLoadTask  onLoadFinish");
        Logger.log(getLogTag(this), "load Ad(" + singleLoadAd.getPlacement().getVendorName() + ") : " + ads);

        onAdsLoaded(ads);
    }

    /**
     * There are no extra rounds, so the round ending ends the load.
     */
    @Override
    public void onRoundFinished() {
        onLoadFinished(lastError);
    }

    /**
     * Returns false when cpmFloor filtered out every vendor, and startRound then ends the load
     * with code 3.
     */
    @Override
    public boolean prepareTasks() {
        boolean taskAdded = false;
        vendorGroups = groupProvider.getItems();
        dispatchers = new ArrayList<>();
        for (int groupIndex = 0; groupIndex < vendorGroups.size(); groupIndex++) {
            dispatchers.add(new TimeoutTask(vendorGroups.get(groupIndex).getParallelCount()));
        }
        for (int groupIndex = 0; groupIndex < vendorGroups.size(); ++groupIndex) {
            if (addVendorGroupTasks(context, groupIndex, vendorGroups.get(groupIndex))) {
                taskAdded = true;
            }
        }
        return taskAdded;
    }

}
