package ads.core;

import android.content.Context;
import android.view.View;

/**
 * 可直接生成视图的广告（Banner / Express）
 */
public abstract class ExpressAd extends Ad2 {
    public AdClickListener clickListener;

    public ExpressAd(AdConfig cfg) {
        super(cfg);
    }

    public abstract View createView(Context context, String scene);

    public void setClickListener(AdClickListener listener) {
        clickListener = listener;
    }

    public void notifyAdClicked() {
        if (clickListener != null) {
            clickListener.onAdClick(this);
        }
    }

    @Override
    public void doRelease() {
        super.doRelease();
        clickListener = null;
    }

    public interface AdClickListener {
        void onAdClick(ExpressAd ad);
    }
}
