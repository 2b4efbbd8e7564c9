/*
 * Base of ads that supply their own View, forwarding clicks to one listener that release drops.
 */
package ads.core;

import android.content.Context;
import android.view.View;

/**
 * An ad that builds its own view (banner / express).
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
        // After release, vendor click callbacks still reach notifyAdClicked but find no listener.
        clickListener = null;
    }

    public interface AdClickListener {
        void onAdClick(ExpressAd ad);
    }
}
