/*
 * Drives a load for one placement: start resets the per-load state and begins a round, startRound
 * has the subclass fill one TimeoutTask per vendor group, and dispatchGroup runs the groups one
 * after another until finishLoad hands control to the subclass's onRoundFinished. Vendor tasks
 * report through a shared listener into onSingleVendorLoaded, where each subclass decides when ads
 * reach onAdsLoaded. Bidding vendors first run a SingleBidAd, and a won bid is placed by
 * addBidTask into a later group according to its price. onLoadFinished closes the load, sends the
 * strategy_success or strategy_failed report and returns the state to IDLE.
 */
package app.ads.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import ads.analytics.AdReporter;
import ads.config.AdPlacementConfig;
import ads.config.AdPlacementConfig.WaterfallConfig;
import ads.config.AdPlacementConfig.WaterfallItem;
import ads.core.Ad2;
import ads.core.AdConfig;
import ads.core.AdLoader;
import app.etl.params.AdError;
import app.etl.params.AppContext;
import app.etl.params.EtlParamsUtils;
import app.etl.params.Logger;
import app.etl.params.Metric;
import app.task2.DelayedRunnable;
import app.task2.Task;
import app.task2.TaskDispatcher;
import app.task2.TaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LoadStrategy {
    public Context context;
    public AdPlacementConfig placement;
    public WaterfallConfig groupProvider;
    /**
     * Vendors whose minimum price is at or below this add no task; startWithoutFloor sets -1,
     * which admits any minimum price above -1.
     */
    public float cpmFloor;
    /**
     * True from construction until start, and again after stop or onLoadFinished; startRound and
     * the bid callbacks check it so they do nothing after a stop.
     */
    public boolean stopped;
    public StrategyListener listener;
    /**
     * One TimeoutTask per vendor group, indexed like vendorGroups and rebuilt by prepareTasks each
     * round; addBidTask may append an extra one.
     */
    public List<TimeoutTask> dispatchers;
    /**
     * Most recent vendor failure in this load, cleared by start and passed to onLoadFinished when
     * the load ends.
     */
    public AdError lastError;
    public DelayedRunnable roundTimer;
    /**
     * Zero after start, then incremented by startRound, so it counts the rounds begun in this
     * load.
     */
    public int roundIndex;
    public StrategyStatus state;
    /**
     * ADCAFFE bid tasks placed by addBidTask during this load.
     */
    public List<SingleLoadAd> bidTasks;
    /**
     * Metrics of finished, failed and cancelled tasks, passed by onLoadFinished to
     * EtlParamsUtils.logRequest.
     */
    public ArrayList<Metric> loadRecords;
    public String scene;
    public int sceneType = 0;
    public List<WaterfallItem> vendorGroups;
    public String strategyType;
    /**
     * -1 means no timed load is open, so the strategy_success or strategy_failed report is sent at
     * most once per start.
     */
    public long startTimeMillis = -1;
    /**
     * Set by onAdsLoaded; picks the success or failure report in onLoadFinished.
     */
    public boolean loaded = false;
    public String logTag = "AcbAdStrategy";
    public AdConfig topVendor;
    public float topCpm = 0f;

    /**
     * Starts IDLE and stopped, so the first start passes canStart.
     */
    public LoadStrategy(WaterfallConfig WaterfallConfig, String logTag) {
        this.logTag = logTag;
        this.context = AppContext.get();
        this.groupProvider = WaterfallConfig;
        state = StrategyStatus.IDLE;
        stopped = true;
    }

    public void setPlacement(AdPlacementConfig placement) {
        this.placement = placement;
    }

    public void setListener(StrategyListener listener) {
        this.listener = listener;
    }

    public void setScene(String scene, int sceneType) {
        this.scene = scene;
        this.sceneType = sceneType;
    }

    public abstract void onRoundFinished();

    public abstract void onSingleVendorLoaded(SingleLoadAd singleLoadAd, List<Ad2> ads,
                                              AdError error,
                                              TaskListener listener);

    public abstract boolean prepareTasks();


    /**
     * A negative floor makes start begin the first round at once instead of after
     * getRoundWaitMillis.
     */
    public void startWithoutFloor() {
        start(-1);
    }

    /**
     * When canStart refuses, only the floor changes, and it takes effect the next time
     * addVendorGroupTasks builds tasks. A floor of 0 or more delays the first round by
     * getRoundWaitMillis, which is 0 unless a subclass overrides it.
     */
    public void start(float cpmFloor) {
        if (getState() == StrategyStatus.DESTROYED) {
            return;
        }
        if (canStart()) {
            state = StrategyStatus.RUNNING;
            Map<String, String> extra = new HashMap<>();
            extra.put("placement_name", placement.getPlacementId());
            extra.put("strategy_type", strategyType);
            AdReporter.sendRepeated("strategy_start", extra, 1);
            // A delayed round left from an earlier load would otherwise start on top of this one.
            if (roundTimer != null) {
                roundTimer.cancel();
                roundTimer = null;
            }
            startTimeMillis = System.currentTimeMillis();
            loaded = false;
            this.cpmFloor = cpmFloor;
            lastError = null;
            bidTasks = new ArrayList<>();
            loadRecords = new ArrayList<>();
            roundIndex = 0;
            stopped = false;
            if (this.cpmFloor < 0) {
                startRound();
            } else {
                startRoundAfter(getRoundWaitMillis());
            }
        } else {
            this.cpmFloor = cpmFloor;
        }
    }

    /**
     * Places the load task for a won bid. For an ADCAFFE bid, every waiting non-ADCAFFE task in
     * all groups first takes the bid's price. The groups after groupId are then scanned in order
     * for the first waiting task priced above 0 and at most the price times the bid multiplier,
     * and the bid goes in front of it. Example: price 2.0, multiplier 1.0 and waiting prices 3.0,
     * 1.5, 0.8 give position 1, just before 1.5.
     */
    public void addBidTask(int groupId, AdLoader adapter, TaskListener listener) {

        int groupCount = dispatchers.size();
        boolean isLastGroup = groupId == groupCount - 1;
        SingleLoadAd bidSpendingTasks = new SingleLoadAd(adapter);
        bidSpendingTasks.setListener(listener);
        //直接修改waiting tasks
        for (int i = 0; i < groupCount; i++) {
            List<Task> groupTasks = dispatchers.get(i).getWaitingTasks();
            for (int taskId = 0; taskId < groupTasks.size(); taskId++) {
                Task Task = groupTasks.get(taskId);

                if (Task instanceof SingleLoadAd && bidSpendingTasks.getPlacement().getVendorName().startsWith("ADCAFFE")) {
                    if (!((SingleLoadAd) Task).getPlacement().getVendorName().startsWith("ADCAFFE")) {
                        ((SingleLoadAd) Task).setPrice((float) adapter.getPrice());
                    }
                }
            }
        }
        if ((!isLastGroup)) {
            for (int i = groupId + 1; i < groupCount; i++) {
                TaskDispatcher dispatcher = dispatchers.get(i);
                List<Task> groupTasks = dispatcher.getWaitingTasks();
                boolean spendingTaskIsMax = false;
                int taskId = 0;
                for (taskId = 0; taskId < groupTasks.size(); taskId++) {
                    Task task = groupTasks.get(taskId);
                    // A waiting task that is not a SingleLoadAd fails debug builds here and is
                    // skipped in release builds.
                    try {
                        if (((SingleLoadAd) task).getPrice() > 0 && ((SingleLoadAd) task).getPrice() <= adapter.getPrice() * this.placement.getBidPriceMultiplier()) {
                            spendingTaskIsMax = true;
                            break;
                        }
                    } catch (ClassCastException e) {
                        if (Logger.isDebug()) {
                            throw new AssertionError("check ad config: ID #" + taskId + " of group #" + i + " is NOT expected to be a bidder ID");
                        }
                    }
                }
                // The final group takes the bid even with no match; taskId then equals the list
                // size, so the bid goes at the end.
                if (i == (dispatchers.size() - 1))
                    spendingTaskIsMax = spendingTaskIsMax ? spendingTaskIsMax : true;
                // The group's waiting queue is emptied and resubmitted in the new order, and
                // returning keeps the bid in only one group.
                if (spendingTaskIsMax) {
                    dispatcher.clearWaiting();
                    groupTasks.add(taskId, bidSpendingTasks);
                    if (bidSpendingTasks.getPlacement().getVendorName().startsWith("ADCAFFE"))
                        bidTasks.add(bidSpendingTasks);
                    for (Task task : groupTasks) {
                        dispatcher.submit(task);
                    }
                    return;
                }
            }
        } else {
            // A bid from the last group becomes a new single-slot group at the end; dispatchGroup
            // still reaches it because it reads dispatchers.size() on each step.
            TimeoutTask dispatcher = new TimeoutTask(1);
            dispatcher.submit(bidSpendingTasks);
            dispatchers.add(dispatcher);
        }

    }

    public interface StrategyListener {

        public void onLoadFailed(LoadStrategy strategy, AdError error);

        public void onLoadSucceeded(LoadStrategy strategy, List<Ad2> ads);
    }

    public enum StrategyStatus {
        RUNNING,
        IDLE,
        DESTROYED,
    }

    /**
     * Debug builds treat a pending round timer as an error; release builds cancel it so that only
     * one delayed round is ever pending.
     */
    public void startRoundAfter(long delayMs) {
        if (roundTimer != null) {
            if (Logger.isDebug()) {
                throw new AssertionError("DelayStartRoundTimer should be null in delayStartPreemptionRound");
            } else {
                roundTimer.cancel();
            }
        }
        if (delayMs > 0) {
            roundTimer = new DelayedRunnable();
            roundTimer.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Cleared before startRound so that a round ending at
                                            // once can schedule the next one without tripping the
                                            // check above.
                                            roundTimer = null;
                                            startRound();
                                        }
                                    }
                    , delayMs);
        } else {
            startRound();
        }
    }

    /**
     * Marks the load stopped and IDLE, sends the timed report if one is open, logs the collected
     * metrics, and then calls the listener's onLoadFailed with the given error, which may be null.
     */
    public void onLoadFinished(AdError error) {
        Logger.log(logTag, "onAdLoadFinished : " + ((error == null) ? null : error.getMessage()));
        stopped = true;
        state = StrategyStatus.IDLE;
        if (startTimeMillis != -1) {
            if (loaded) {
                Map<String, String> extra = new HashMap<>();
                extra.put("placement_name", placement.getPlacementId());
                extra.put("elapsed_time", AdReporter.bucketLabel30(System.currentTimeMillis() - startTimeMillis));
                extra.put("strategy_type", strategyType);
                AdReporter.sendRepeated("strategy_success", extra, 1);
            } else {
                Map<String, String> extra = new HashMap<>();
                extra.put("placement_name", placement.getPlacementId());
                extra.put("elapsed_time", AdReporter.bucketLabel30(System.currentTimeMillis() - startTimeMillis));
                // The reason is added only for an error with a non-empty message.
                if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                    extra.put("reason", AdError.reasonOf(error));
                }
                extra.put("strategy_type", strategyType);
                AdReporter.sendRepeated("strategy_failed", extra, 1);
            }
            startTimeMillis = -1;
        }
        EtlParamsUtils.logRequest(placement, scene, loadRecords, sceneType);

        if (listener != null) {
            listener.onLoadFailed(this, error);
        }
    }

    /**
     * Delay before the first round when start gets a floor of 0 or more.
     */
    public long getRoundWaitMillis() {
        return 0;
    }

    public boolean canStart() {
        return getState() == StrategyStatus.IDLE;
    }

    /**
     * Adds up to getLoadCount tasks per vendor to the dispatcher at index; a vendor whose minimum
     * price is at or below cpmFloor adds none. Example: floor 1.0, a vendor at 2.0 with load count
     * 2 and one at 0.5 give two tasks, both for the first vendor. Returns whether any task was
     * added.
     */
    public synchronized boolean addVendorGroupTasks(Context context, final int index, WaterfallItem vendorGroup) {
        boolean groupHasTasks = false;
        TaskDispatcher dispatcher = dispatchers.get(index);
        for (AdConfig config : vendorGroup.getVendors()) {
            for (int i = 0; i < config.getLoadCount(); i++) {
                Logger.verbose("[" + logTag + ":addtask] add vendor whose CPM is greater than  " + cpmFloor +": " + config.describe());
                if (config.getMinPrice() <= cpmFloor) {
                    break;
                } else {
                    Task task;
                    if (config.isFlashEnable()) {
                        final SingleBidAd bid = new SingleBidAd(context, config, scene, sceneType);
                        task = bid;
                        bid.setListener(new TaskListener() {
                            @Override
                            public void onSuccess(Task Task) {
                                if (stopped) {
                                    return;
                                }
                                // index is the bid's own group, so addBidTask looks for a place
                                // only in the groups after it.
                                addBidTask(index, bid.getAdapter(), getLoadCallback(LoadStrategy.this));
                            }

                            @Override
                            public void onFailure(Task Task, AdError error) {
                                // On a failed ADCAFFE bid, every waiting non-ADCAFFE task loses
                                // its price (-1), so addBidTask no longer uses it as an insertion
                                // point. This runs even after a stop; lastError and the metric are
                                // recorded only while running.
                                AdLoader adapter = bid.getAdapter();
                                SingleLoadAd bidSpendingTasks = new SingleLoadAd(adapter);

                                for (int i = 0; i < dispatchers.size(); i++) {
                                    List<Task> tasks = dispatchers.get(i).getWaitingTasks();
                                    for (int j = 0; j < tasks.size(); j++) {
                                        Task task = tasks.get(j);
                                        if (bidSpendingTasks.getPlacement().getVendorName().startsWith("ADCAFFE")) {
                                            if (task instanceof SingleLoadAd
                                                    && !((SingleLoadAd) task).getPlacement().getVendorName().startsWith("ADCAFFE")) {
                                                ((SingleLoadAd) task).setPrice(-1);
                                            }
                                        }
                                    }
                                }

                                if (stopped) {
                                    return;
                                }
                                lastError = error;
                                if (bid.getAdapter() != null && bid.getAdapter().getMetric() != null) {
                                    loadRecords.add(bid.getAdapter().getMetric());
                                }
                            }


                            @Override
                            public void onCancel(Task Task) {
                                if (bid.getAdapter() != null && bid.getAdapter().getMetric() != null) {
                                    loadRecords.add(bid.getAdapter().getMetric());
                                }
                            }
                        });
                    } else {
                        task = new SingleLoadAd(context, config, scene, sceneType);
                        task.setListener(getLoadCallback(this));
                    }
                    dispatcher.submit(task);
                    groupHasTasks = true;
                }
            }
        }
        return groupHasTasks;
    }

    /**
     * Shared listener for vendor load tasks. Each outcome reads the adapter's metric before
     * clearAdapter, while the adapter is still attached; failures also update lastError.
     */
    public final TaskListener createLoadCallback() {
        return new TaskListener() {
            @Override
            public void onSuccess(Task task) {
                SingleLoadAd currentTask = (SingleLoadAd) task;
                List<Ad2> ads = currentTask.getAds();
                onSingleVendorLoaded(currentTask, ads, null, this);
                if (currentTask.getAdapter() != null && currentTask.getAdapter().getMetric() != null) {
                    loadRecords.add(currentTask.getAdapter().getMetric());
                }
                currentTask.clearAdapter();
            }

            @Override
            public void onFailure(Task task, AdError error) {
                SingleLoadAd currentTask = (SingleLoadAd) task;
                Logger.log(getLogTag(LoadStrategy.this), "load Ad(" + currentTask.getPlacement().getVendorName() + ") fail : " + error);
                onSingleVendorLoaded(currentTask, null, error, this);
                if (error != null) {
                    lastError = error;
                }
                if (currentTask.getAdapter() != null && currentTask.getAdapter().getMetric() != null) {
                    loadRecords.add(currentTask.getAdapter().getMetric());
                }
                currentTask.clearAdapter();
            }

            @Override
            public void onCancel(Task task) {
                SingleLoadAd currentTask = (SingleLoadAd) task;
                if (currentTask.getAdapter() != null && currentTask.getAdapter().getMetric() != null) {
                    loadRecords.add(currentTask.getAdapter().getMetric());
                }
                currentTask.clearAdapter();
            }
        };
    }

    /**
     * Passes the group's getVendorDelay to startDelayed. When a group finishes, the next one
     * starts, and after the last one finishLoad runs.
     */
    public void dispatchGroup(final int index) {
        dispatchers.get(index).startDelayed(getVendorDelay(index), new TimeoutTask.Callback() {
            @Override
            public void onFinish() {
                Logger.info(getLogTag(LoadStrategy.this), "onDispacherFinished   " + index + "   dispatcherList size   " + dispatchers.size());
                if (index + 1 < dispatchers.size()) {
                    dispatchGroup(index + 1);
                } else {
                    finishLoad();
                }
            }
        });
    }

    /**
     * Cancels all waiting work and sends one strategy_cancel report, built from the head task of
     * the first non-empty group. The state returns to IDLE only when no dispatcher still counts a
     * task after cancelAll, or when there are no dispatchers.
     */
    public void cancelPendingTasks() {
        Logger.log(logTag, "cleanPendingTask");
        boolean clear = true;
        if (dispatchers != null) {
            boolean i = true;
            for (int index = 0; index < dispatchers.size(); index++) {
                List<Task> groupTasks = dispatchers.get(index).getWaitingTasks();
                if (!groupTasks.isEmpty()) {
                    if (i) {
                        Task currentTask = groupTasks.get(0);
                        AdConfig placement = null;
                        if (currentTask instanceof SingleLoadAd) {
                            placement = ((SingleLoadAd) currentTask).getPlacement();
                        }
                        if (currentTask instanceof SingleBidAd) {
                            placement = ((SingleBidAd) currentTask).getPlacement();
                        }
                        if (placement != null) {
                            AdReporter.sendRepeated("strategy_cancel", AdReporter.buildAdParams(placement), placement.getCountPerLoad());
                            i = false;
                        }
                    }
                    dispatchers.get(index).cancelAll();
                }
                clear = clear && (dispatchers.get(index).getTaskCount() == 0);
            }
            if (!clear)
                return;
        }
        state = StrategyStatus.IDLE;
    }

    /**
     * -1 for an index outside vendorGroups, otherwise that group's load timeout.
     */
    public long getVendorDelay(int groupIndex) {
        if (groupIndex >= vendorGroups.size() || groupIndex < 0) {
            return -1;
        } else {
            return vendorGroups.get(groupIndex).getLoadTimeoutInMillis();
        }
    }

    /**
     * Reaching this while stopped fails debug builds and, in release builds, ends the load with a
     * code 0 error. When prepareTasks adds nothing, the state goes IDLE at once, and
     * onLoadFinished with code 3 is posted to the current thread's Handler instead of being called
     * inline.
     */
    public void startRound() {
        if (stopped) {
            if (Logger.isDebug()) {
                throw new AssertionError("should not be stopped");
            } else {
                onLoadFinished(AdError.create(0, "StopLoad has been called"));
                return;
            }
        }
        ++roundIndex;
        Logger.log(logTag, "Start one round : " + roundIndex);
        if (!prepareTasks()) {
            Logger.log(logTag, "No load task started");
            state = StrategyStatus.IDLE;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    onLoadFinished(AdError.create(3));
                }
            });
            return;
        }
        dispatchGroup(0);
    }

    public void onAdsLoaded(List<Ad2> ads) {
        loaded = true;
        if (ads != null) {
            for (Ad2 ad : ads) {
                Map<String, String> params = AdReporter.buildAdParams(ad.getVendorConfig());
                // Reported zero-based: roundIndex is 1 during the first round, so that round's ads
                // report 0.
                params.put("current_round", String.valueOf(roundIndex - 1));
                AdReporter.sendRepeated("strategy_ad_loaded", params, 1);
            }
        }
        if (listener != null) {
            listener.onLoadSucceeded(this, ads);
        }
    }


    /**
     * Does not call onLoadFinished itself; if a group finish still reaches finishLoad, the stopped
     * flag makes it end the load instead of calling onRoundFinished.
     */
    public void stop() {
        Logger.log(logTag, "stopLoad");
        cancelPendingTasks();
        stopped = true;
        if (roundTimer != null) {
            roundTimer.cancel();
            roundTimer = null;
        }
    }

    /**
     * Runs when the last group finishes: a stopped strategy ends the load, and a running one lets
     * the subclass decide whether another round follows.
     */
    public void finishLoad() {
        Logger.log(logTag, "adLoadFinish : " + lastError);
        if (Logger.isDebug()){
            Logger.log(logTag, "adLoadFinish : " + lastError);
        }
        if (stopped) {
            onLoadFinished(lastError);
        } else {
            onRoundFinished();
        }
    }

    public StrategyStatus getState() {
        return state;
    }

    public static TaskListener getLoadCallback(LoadStrategy loadStrategy) {
        return loadStrategy.createLoadCallback();
    }

    public static String getLogTag(LoadStrategy loadStrategy) {
        return loadStrategy.logTag;
    }
}
