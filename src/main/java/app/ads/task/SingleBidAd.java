/*
 * Task wrapper around a SingleBidTask group built from the same arguments. getAdapter reads the
 * group's adapter, so it is null before loadBid runs or when adapter creation fails.
 */
package app.ads.task;

import android.content.Context;

import ads.core.AdConfig;
import ads.core.AdLoader;
import app.task2.Task;

/**
 * 单一平台出价流程
 *
 */
public class SingleBidAd extends Task {
    public AdConfig placement;

    public SingleBidAd(Context ctx, AdConfig placement, String adUnitId, int timeout) {
        super(new SingleBidTask(ctx, placement, adUnitId, timeout));
        this.placement = placement;
    }

    public AdLoader getAdapter() {
        SingleBidTask task = (SingleBidTask) getGroup();
        return task.getAdapter();
    }

    public AdConfig getPlacement() {
        return placement;
    }
}
