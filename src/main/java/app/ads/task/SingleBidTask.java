/*
 * Runs one platform's price bid as a TaskGroup. execute calls loadBid, optionally after a
 * debug-only delay; loadBid creates an AdLoader for the placement and requests a price. A received
 * price is recorded, written into the placement as its realtime price, and succeeds the task. A
 * price failure or a failed adapter creation sets the realtime price to -1 and fails the task.
 * bidFinished is shared with cancel, which destroys the adapter only while no price result has
 * arrived.
 */
package app.ads.task;

import android.content.Context;
import android.os.Handler;

import ads.analytics.AdReporter;
import ads.core.AdConfig;
import ads.core.AdLoadListener;
import ads.core.AdLoader;
import app.etl.params.AdError;
import app.etl.params.Logger;
import app.task2.DelayedRunnable;
import app.task2.TaskGroup;
import app.task2.TaskState;

import java.util.Map;

/**
 * 单一平台出价流程
 *
 */
public class SingleBidTask extends TaskGroup {
    public double bidPrice;
    /**
     * Set true by either price callback; once true, cancel no longer destroys the adapter.
     */
    public boolean bidFinished; // 是否出价结束

    public final AdConfig placement;
    public final Context context;
    public String adUnitId;
    public int timeout;
    public AdLoader adapter;
    public DelayedRunnable failTimer;

    /**
     * Shared by all instances. It is honoured only when debug logging is on, and values of 0 or
     * less mean no delay.
     */
    public static int startDelayMs = -1; //启动延迟，单位毫秒

    public SingleBidTask(Context ctx, AdConfig placement, String adUnitId, int timeout) {
        this.placement = placement;
        this.context = ctx;
        this.adUnitId = adUnitId;
        this.timeout = timeout;
    }

    public static double setBidPrice(SingleBidTask task, double price) {
        task.bidPrice = price;
        return price;
    }

    public static TaskState currentState(SingleBidTask task) {
        return task.getState();
    }

    public static void failWith(SingleBidTask task, AdError error) {
        task.fail(error);
    }

    public static boolean setBidFinished(SingleBidTask task, boolean finished) {
        task.bidFinished = finished;
        return finished;
    }

    public static AdConfig getPlacement(SingleBidTask task) {
        return task.placement;
    }

    public static void reportError(SingleBidTask task, AdError error) {
        task.fail(error);
    }

    public static double getBidPrice(SingleBidTask task) {
        return task.bidPrice;
    }

    public static void finishBid(SingleBidTask task) {
        task.succeed();
    }

    @Override
    public void execute() {
        Logger.debug("[SingleBidTask:onStart]  " + placement.describe());
        // new Handler() posts to the calling thread's Looper. The task may be canceled during the
        // wait, so its state is checked before bidding.
        if (Logger.isDebug() && startDelayMs > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentState(SingleBidTask.this) != TaskState.CANCELED) {
                        loadBid(); // 进行出价
                    }
                }
            }, startDelayMs);
        } else {
            loadBid(); // 进行出价
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // After a price result has arrived, the adapter is not destroyed here.
        if (!bidFinished) {
            if (adapter != null) {
                adapter.destroy();
            }
        }
        // Stops a pending adapter-failure report so a canceled task is not failed afterwards.
        if (failTimer != null) {
            failTimer.cancel();
            failTimer = null;
        }
    }

    //获取具体出价
    public void loadBid() {
        // A fresh adapter is created on every call and replaces any earlier one.
        adapter = AdLoader.create(context, placement);
        if (adapter == null) {
            // Posting defers the failure out of the current call. The null check stops a second
            // report from being queued if loadBid runs again before the first one fires.
            if (failTimer == null) {
                failTimer = new DelayedRunnable();
                failTimer.post(new Runnable() {
                    @Override
                    public void run() {
                        // -1 marks the placement as having no usable realtime price.
                        getPlacement(SingleBidTask.this).setRealtimePrice(-1.0F);
                        Map<String, String> params = AdReporter.buildAdParams(getPlacement(SingleBidTask.this));
                        params.put("reason", "create_adapter_failed");
                        // The event is sent with the placement's per-load count as its repeat
                        // count.
                        AdReporter.sendRepeated("adapter_failed", params, getPlacement(SingleBidTask.this).getCountPerLoad());
                        AdError error = AdError.create(11);
                        Logger.debug("[SingleBidTask:onStop]  " + getPlacement(SingleBidTask.this).describe() + ", failed:  " + error);
                        failWith(SingleBidTask.this, error);
                    }
                });
            }
            return;
        }
        // Unit id and timeout must be set before requestPrice below starts the request.
        adapter.setAdUnitId(adUnitId);
        adapter.setTimeout(timeout);
        // 参与出价，设置回调
        adapter.setPriceListener(new AdLoadListener() {
            @Override
            public void onPriceReceived(double price) {
                // 设置出价结果
                setBidFinished(SingleBidTask.this, true);
                setBidPrice(SingleBidTask.this,price);
                // 更新PlaceMents中的实时出价
                getPlacement(SingleBidTask.this).setRealtimePrice((float) price);
                Logger.debug("[SingleBidTask:onStop]  " + getPlacement(SingleBidTask.this).describe()
                        + ", bidPrice = " + getBidPrice(SingleBidTask.this));
                // 出价结束
                finishBid(SingleBidTask.this);
            }

            @Override
            public void onPriceFailed(AdError adError) {
                setBidFinished(SingleBidTask.this, true);
                // 更新PlaceMents中的实时出价
                getPlacement(SingleBidTask.this).setRealtimePrice(-1.0F);
                Logger.debug("[SingleBidTask:onStop]  " + getPlacement(SingleBidTask.this).describe()
                        + ", failed:  " + adError);
                reportError(SingleBidTask.this, adError);
            }
        });

        adapter.requestPrice();
    }

    public AdLoader getAdapter() {
        return adapter;
    }
}
