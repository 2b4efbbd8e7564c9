/*
 * Runs an ad waterfall for one placement over one or more rounds. Each round builds one
 * TimeoutTask per vendor group, and LoadStrategy dispatches the groups in order. When a round
 * ends, onRoundFinished either schedules another round after the configured gap or ends the load.
 * Loaded ads are forwarded as they arrive, while the highest max price among non-ADCAFFE vendors
 * is pushed onto every bid task. A MoPub failure with code 22 is re-queued on a separate
 * single-slot queue that starts when the SDK-initialized event arrives, and pendingRetry holds
 * back the end of the load while those retries are queued.
 */
package app.ads.task;

import android.content.Context;
import android.os.Handler;

import ads.config.AdPlacementConfig;
import ads.config.AdPlacementConfig.LoadStrategyConfig;
import ads.core.Ad2;
import app.etl.params.AdError;
import app.etl.params.EventData;
import app.etl.params.Logger;
import d.a.e.d.listener.CallbackHub;
import d.a.e.d.listener.Listener;
import app.task2.Task;
import app.task2.TaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InitiativeStrategy extends LoadStrategy {
    /**
     * Supplies getMaxExtraRound and getRoundGapInMillis; when null, no extra round is scheduled.
     */
    public LoadStrategyConfig roundPolicy;
    /**
     * Single-slot queue for MoPub retry loads, created lazily by retryMopubInit and dropped by
     * cancelPendingTasks.
     */
    public TimeoutTask dispatcher;
    /**
     * Created with the retry queue on the thread that first meets a MoPub init failure, so the
     * event handling below runs on that thread's looper.
     */
    public Handler handler;
    /**
     * Starts the retry queue on the SDK-initialized event; if the rounds already ended while
     * retries were waiting, the queue finishing completes the load with lastError.
     */
    public Listener mopubInitListener = new Listener() {
        @Override
        public void onEvent(final String message, EventData eventData) {
            if (handler != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("AcbAdLoadStrategy", message);
                        Logger.log("AcbAdLoadStrategy", "mopub initialize success load again");
                        if ((dispatcher != null) && (!stopped)) {
                            dispatcher.start(new TimeoutTask.Callback() {
                                @Override
                                public void onFinish() {
                                    if (pendingRetry) {
                                        onLoadFinished(lastError);
                                        pendingRetry = false;
                                    }
                                }
                            });
                        }
                    }
                });
        }
    };
    /**
     * Set when no round is left but retry tasks remain; it defers onLoadFinished to the retry
     * queue and lets canStart accept a restart while RUNNING.
     */
    public boolean pendingRetry = false;

    /**
     * The new sources are read by the next prepareTasks and onRoundFinished, not by tasks already
     * queued.
     */
    public void setSources(AdPlacementConfig.WaterfallConfig WaterfallConfig, AdPlacementConfig.LoadStrategyConfig
            roundInfo) {
        this.groupProvider = WaterfallConfig;
        this.roundPolicy = roundInfo;
    }

    public InitiativeStrategy(AdPlacementConfig.WaterfallConfig WaterfallConfig, AdPlacementConfig.LoadStrategyConfig
            roundInfo) {
        super(WaterfallConfig, "AcbAdLoadStrategy");
        this.roundPolicy = roundInfo;
    }

    /**
     * A non-empty ad list updates the top price and goes to onAdsLoaded; a non-null error goes to
     * retryMopubInit, which ignores everything except MoPub code 22.
     */
    @Override
    public void onSingleVendorLoaded(SingleLoadAd singleLoadAd, List<Ad2> ads,
                                     AdError error,
                                     TaskListener listener) {
        if (ads != null && ads.size() != 0) {
            Logger.info(getLogTag(this), "SingleVendorLoadTask  onLoadFinish");
            Logger.log(getLogTag(this), "load Ad(" + singleLoadAd.getPlacement().getVendorName() + ") : " + ads);
            //如果获取到了Ad，匹配相对应的具体placement配置属性
            if (!singleLoadAd.getPlacement().getVendorName().startsWith("ADCAFFE")) {
                float loadedMaxCpm = singleLoadAd.getPlacement().getMaxPrice();
                // topCpm starts at 0, so the first clause holds and this keeps a strict maximum:
                // with topCpm 1.2, a vendor at 1.5 replaces it and one at 1.2 does not.
                if (singleLoadAd.getPlacement() != null && (topCpm != -1 || loadedMaxCpm > 0) && topCpm <
                        loadedMaxCpm) {
                    topCpm = loadedMaxCpm;
                    topVendor = singleLoadAd.getPlacement();
                }
            }
            // Every bid task takes the current top vendor as its placement, which stays null until
            // a non-ADCAFFE vendor has loaded.
            for (SingleLoadAd bidLoadTask : bidTasks) {
                bidLoadTask.setPlacement(topVendor);
            }
            onAdsLoaded(ads);
        }
        if (error != null) {
            // a MoPub vendor that failed on SDK initialization is queued again until the SDK is ready
            retryMopubInit(error, context, singleLoadAd);
        }
    }

    /**
     * Acts only on code 22 from a vendor whose lowercased name contains "mopub", and only while
     * running. The retry is a fresh SingleLoadAd for the same placement; its failure returns
     * through onSingleVendorLoaded, so another code 22 queues it again.
     */
    public final void retryMopubInit(AdError error, Context context, SingleLoadAd singleLoadAd) {
        if (22 == error.getCode() && singleLoadAd.getPlacement().getVendorInfo().getName().toLowerCase
                (Locale.ENGLISH).contains("mopub")) {
            if (!stopped) {
                Logger.log("AcbAdLoadStrategy", "mopub initialize failed");
                // The first failure sets up the queue, handler and event listener together; later
                // failures reuse them.
                if (dispatcher == null) {
                    dispatcher = new TimeoutTask(1);
                    handler = new Handler();
                    CallbackHub.addListener("net.vallara.ads.adadapter.MOPUB_INITIALIZESDK_FINISH",
                            mopubInitListener);
                }
                SingleLoadAd loadTask = new SingleLoadAd(context, singleLoadAd.getPlacement(), scene, sceneType);
                // Unlike createLoadCallback, this listener neither records lastError nor clears
                // the adapter.
                loadTask.setListener(new TaskListener() {
                    @Override
                    public void onSuccess(Task Task) {
                        SingleLoadAd currentTask = (SingleLoadAd) Task;
                        List<Ad2> ads = currentTask.getAds();
                        onSingleVendorLoaded(currentTask, ads, null, this);
                        if (currentTask.getAdapter() != null && currentTask.getAdapter().getMetric() != null) {
                            loadRecords.add(currentTask.getAdapter().getMetric());
                        }
                    }

                    @Override
                    public void onFailure(Task Task, AdError error) {
                        SingleLoadAd currentTask = (SingleLoadAd) Task;
                        Logger.log(getLogTag(InitiativeStrategy.this), "load Ad(" + currentTask.getPlacement().getVendorName() + ") fail : " + error);
                        onSingleVendorLoaded(currentTask, null, error, this);
                        if (currentTask.getAdapter() != null && currentTask.getAdapter().getMetric() != null) {
                            loadRecords.add(currentTask.getAdapter().getMetric());
                        }
                    }

                    @Override
                    public void onCancel(Task Task) {
                        SingleLoadAd currentTask = (SingleLoadAd) Task;
                        if (currentTask.getAdapter() != null && currentTask.getAdapter().getMetric() != null) {
                            loadRecords.add(currentTask.getAdapter().getMetric());
                        }
                    }
                });
                // Only queued here; in this code the queue is started only from mopubInitListener.
                dispatcher.submit(loadTask);
            }
        }
    }

    public void setStrategyType(String strategyType) {
        this.strategyType = strategyType;
    }

    /**
     * A RUNNING strategy that is only waiting on MoPub retries may start again; start then resets
     * the load and prepareTasks clears pendingRetry.
     */
    @Override
    public boolean canStart() {
        return (getState() == StrategyStatus.IDLE)
                || (getState() == StrategyStatus.RUNNING && pendingRetry);

    }

    @Override
    public void cancelPendingTasks() {
        Logger.log("AcbAdLoadStrategy", "cleanPendingTask");
        // Nulling the queue after unregistering makes the next code 22 failure build a new queue
        // and register the listener again.
        if (dispatcher != null) {
            dispatcher.cancelAll();
            CallbackHub.removeListener(mopubInitListener);
            dispatcher = null;
        }
        super.cancelPendingTasks();
    }

    @Override
    public void onRoundFinished() {
        LoadStrategyConfig roundPolicy = this.roundPolicy;
        // Rounds go on while getMaxExtraRound() > roundIndex - 1, so a value of 2 gives three
        // rounds: after round 3 the test is 2 > 2 and this branch is skipped.
        if (roundPolicy != null && roundPolicy.getMaxExtraRound() > roundIndex - 1 && !stopped) {
            startRoundAfter(this.roundPolicy.getRoundGapInMillis());
        } else {
            // Queued retries keep the load open; mopubInitListener completes it once the retry
            // queue finishes.
            if (dispatcher != null && dispatcher.getTaskCount() != 0) {
                pendingRetry = true;
            } else {
                onLoadFinished(lastError);
            }
        }
    }

    /**
     * Reads the groups fresh each round and creates every group's TimeoutTask, sized by its
     * parallel count, before addVendorGroupTasks looks them up by index. Returns false when
     * cpmFloor filtered out every vendor.
     */
    @Override
    public boolean prepareTasks() {
        pendingRetry = false;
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
