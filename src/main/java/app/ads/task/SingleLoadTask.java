/*
 * Runs one platform's ad load as a TaskGroup. execute calls loadAds, optionally after a debug-only
 * delay; loadAds uses a supplied adapter or creates one from the placement, sets a load callback
 * and starts the load inside a trace section. The callback stores the ads and succeeds the task
 * when the error is null, and otherwise fails it. A failed adapter creation and an exception from
 * load both fail the task with AdError.create(11). cancel destroys and drops any adapter still
 * attached and stops a pending failure report.
 */
package app.ads.task;

import android.content.Context;
import android.os.Handler;
import android.support.v4.os.TraceCompat;

import ads.analytics.AdReporter;
import ads.core.Ad2;
import ads.core.AdConfig;
import ads.core.AdLoader;
import app.etl.params.AdError;
import app.etl.params.Logger;
import app.task2.DelayedRunnable;
import app.task2.TaskGroup;
import app.task2.TaskState;

import java.util.List;
import java.util.Map;

/**
 * 单一平台的加载流程
 *
 */
public class SingleLoadTask extends TaskGroup {
    /**
     * Null until a load succeeds; it is set only by the callback when its error is null.
     */
    public List<Ad2> ads;

    public final AdConfig placement;
    public final Context context;
    public AdLoader adapter;
    public String adUnitId;
    public int timeout;
    public static int startDelayMs = -1; //启动延迟，单位毫秒
    public DelayedRunnable failTimer;

    public SingleLoadTask(Context ctx, AdConfig placement, String adUnitId, int timeout) {
        this.placement = placement;
        this.context = ctx;
        this.adUnitId = adUnitId;
        this.timeout = timeout;
    }

    /**
     * Copies placement, context, unit id and timeout from the adapter, so loadAds reuses that
     * adapter instead of creating one.
     */
    public SingleLoadTask(AdLoader adapter) {
        this.adapter = adapter;
        this.placement = adapter.getPlacement();
        this.context = adapter.getContext();
        this.adUnitId = adapter.getAdUnitId();
        this.timeout = adapter.getTimeout();
    }

    public static TaskState currentState(SingleLoadTask task) {
        return task.getState();
    }

    public static void failWith(SingleLoadTask task, AdError error) {
        task.fail(error);
    }

    public static AdConfig getPlacement(SingleLoadTask task) {
        return task.placement;
    }

    public static void reportError(SingleLoadTask task, AdError error) {
        task.fail(error);
    }

    public static void finishLoad(SingleLoadTask task) {
        task.succeed();
    }

    @Override
    public void cancel() {
        // Unlike the bid task, the adapter is destroyed even after a load result has arrived,
        // unless setAdapter(null) detached it.
        super.cancel();
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        if (failTimer != null) {
            failTimer.cancel();
            failTimer = null;
        }
    }

    public void setAdapter(AdLoader adapter) {
        this.adapter = adapter;
    }

    @Override
    public void execute() {
        Logger.debug("[SingleLoadTask:onStart]  " + placement.describe());
        if (Logger.isDebug() && startDelayMs > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentState(SingleLoadTask.this) != TaskState.CANCELED) {
                        loadAds();
                    }
                }
            }, startDelayMs);
        } else {
            loadAds();
        }
    }


    public void loadAds() {
        // An adapter from the constructor or setAdapter is reused; only a null one triggers
        // creation.
        if (adapter == null) {
            adapter = AdLoader.create(context, placement);
        }
        if (adapter == null) {
            // The deferred failure works as in the bid task, except that the placement's realtime
            // price is left untouched.
            if (failTimer == null) {
                failTimer = new DelayedRunnable();
                failTimer.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = AdReporter.buildAdParams(getPlacement(SingleLoadTask.this));
                        params.put("reason", "create_adapter_failed");
                        AdReporter.sendRepeated("adapter_failed", params, getPlacement(SingleLoadTask.this).getCountPerLoad());

                        AdError error = AdError.create(11);
                        Logger.debug("[SingleLoadTask:onStop]  " + getPlacement(SingleLoadTask.this).describe() + ", failed:  " + error);
                        failWith(SingleLoadTask.this, AdError.create(11));
                    }
                });
            }
            return;
        }
        adapter.setAdUnitId(adUnitId);
        adapter.setTimeout(timeout);
        // 设置加载回调
        adapter.setLoadCallback(new AdLoader.LoadCallback() {
            @Override
            public void onLoaded(AdLoader adapter1, List<Ad2> ads1, AdError error) {
                // This only picks the log line. The outcome is decided by error alone, so a null
                // error with an empty or null list still succeeds, with ads set to that list.
                if (ads1 != null && ads1.size() > 0) {
                    Logger.debug("[SingleLoadTask:onStop]  " + getPlacement(SingleLoadTask.this).describe() + ") loaded " + ads1.size() + " ads");
                } else {
                    Logger.debug("[SingleLoadTask:onStop]  " + getPlacement(SingleLoadTask.this).describe() + ", failed:  " + error);
                }
                if (error != null) {
                    reportError(SingleLoadTask.this, error);
                } else {
                    ads = ads1;
                    finishLoad(SingleLoadTask.this);
                }
            }
        });

        // The section is ended in finally so that an exception from load cannot leave it open.
        TraceCompat.beginSection("Trace#2" + SingleLoadTask.class.getSimpleName());
        try {
            adapter.load();
        } catch (Exception e) {
            Logger.debug("[SingleLoadTask:onStop]  " + placement.describe() + ", failed:  " + e);
            failWith(SingleLoadTask.this, AdError.create(11));
        } finally {
            TraceCompat.endSection();
        }
    }

    public AdLoader getAdapter() {
        return adapter;
    }

    public List<Ad2> getAds() {
        return ads;
    }

}
