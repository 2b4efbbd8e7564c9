/*
 * Task wrapper around a SingleLoadTask group that exposes the loaded ads and the placement's
 * price. It is built either from placement settings, letting the task create its adapter, or from
 * an existing AdLoader, whose placement and adapter are also kept here.
 */
package app.ads.task;

import android.content.Context;

import ads.core.Ad2;
import ads.core.AdConfig;
import ads.core.AdLoader;
import app.task2.Task;

import java.util.List;

/**
 * 单一平台发起广告加载请求
 *
 */
public class SingleLoadAd extends Task {
    public AdConfig placement;
    public AdLoader adapter;

    public SingleLoadAd(Context ctx, AdConfig placement, String adUnitId, int timeout) {
        super(new SingleLoadTask(ctx, placement, adUnitId, timeout));
        this.placement = placement;
    }

    public SingleLoadAd(AdLoader adapter) {
        super(new SingleLoadTask(adapter));
        placement = adapter.getPlacement();
        this.adapter = adapter;
    }

    public AdLoader getAdapter() {
        SingleLoadTask task = (SingleLoadTask) getGroup();
        return task.getAdapter();
    }

    /**
     * The adapter's price is used only when an adapter was passed in and the placement is
     * flash-enabled. The settings-based constructor leaves adapter null, so it always falls back
     * to the max price.
     */
    public float getPrice() {
        if (adapter != null && placement.isFlashEnable()) {
            return (float) adapter.getPrice();
        }
        return placement.getMaxPrice();
    }

    public List<Ad2> getAds() {
        SingleLoadTask task = (SingleLoadTask) getGroup();
        return task.getAds();
    }

    public AdConfig getPlacement() {
        return placement;
    }

    public void setPrice(float price) {
        placement.setRealtimePrice(price);
    }

    /**
     * Only the adapter is updated; the placement field here and in the group keep their old value.
     * Without an adapter the call does nothing.
     */
    public void setPlacement(AdConfig placement) {
        if (adapter != null) {
            adapter.setPlacement(placement);
        }
    }

    /**
     * Detaches the group's adapter so that a later cancel does not destroy it; this wrapper's own
     * adapter field stays set.
     */
    public void clearAdapter() {
        SingleLoadTask task = (SingleLoadTask) getGroup();
        task.setAdapter(null);
    }
}
