/*
 * Keeps two process-wide FIFO queues of ads, one for impression ads and one for click ads, shared
 * through the getInstance singleton. Callers take ads from the front with the poll methods and add
 * impression ads with addImpressionAd. Each poll asks the AdPresenter for more impression or click
 * ads when the queue is empty or has fewer than two ads left after the take. Queue access is
 * guarded by the instance monitor as well as by the synchronized list wrappers.
 */
package app.adtrack;

import android.content.Context;

import com.ad.adcaffe.Model.Ad;
import com.ad.adcaffe.adview.utils.AdUtils;
import com.ad.adcaffe.network.AdCaffeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdQueue {

    public static AdQueue instance;

    public Context context;

    public AdPresenter presenter;

    public List<Ad> impressionAds;

    public List<Ad> clickAds;

    public AdQueue(Context context) {
        this.context = context.getApplicationContext();
        this.presenter = new AdPresenter(AdCaffeManager.getInstance(this.context).getContext());
        Collections.synchronizedList(new ArrayList<Ad>());
        // Both queues start empty and are wrapped with Collections.synchronizedList.
        List<Ad> defaultAds = new ArrayList<>();
        defaultAds = Collections.synchronizedList(defaultAds);
        this.impressionAds = defaultAds;
        Collections.synchronizedList(new ArrayList<Ad>());
        defaultAds = new ArrayList<>();
        defaultAds = Collections.synchronizedList(defaultAds);
        this.clickAds = defaultAds;
        this.context.getContentResolver();
    }

    /**
     * Returns null when called from any process whose name differs from the package name, so
     * callers must null-check. Otherwise it lazily builds the single instance with double-checked
     * locking. If the constructor throws, the error is printed, null is returned, and the next
     * call tries again.
     */
    public static AdQueue getInstance(Context context) {
        // Only available in the app's main process
        if (!AdUtils.getProcessName().equals(context.getPackageName())) {
            return null;
        }
        try {
            if (instance == null) {
                synchronized (AdQueue.class) {
                    if (instance == null) {
                        instance = new AdQueue(context);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Removes and returns the head impression ad, or null if the queue is empty or the access
     * throws. Example: with three ads queued, a poll returns the first and leaves two, so no
     * refill is requested. A second poll leaves one and triggers requestImpressionAds. An empty
     * queue also triggers a request but still returns null.
     */
    public Ad pollImpressionAd() {
        try {
            synchronized (this) {
                if (this.impressionAds != null) {
                    if (this.impressionAds.size() > 0) {
                        Ad ad = this.impressionAds.get(0);
                        this.impressionAds.remove(0);
                        if (this.impressionAds.size() < 2) {
                            this.presenter.requestImpressionAds();
                        }
                        return ad;
                    }
                    this.presenter.requestImpressionAds();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void addImpressionAd(Ad ad) {
        try {
            synchronized (this) {
                if (this.impressionAds != null) {
                    this.impressionAds.add(ad);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same take-and-refill rule as pollImpressionAd, but on the click queue and with
     * requestClickAds.
     */
    public Ad pollClickAd() {
        try {
            synchronized (this) {
                if (this.clickAds != null) {
                    if (this.clickAds.size() > 0) {
                        Ad ad = this.clickAds.get(0);
                        this.clickAds.remove(0);
                        if (this.clickAds.size() < 2) {
                            this.presenter.requestClickAds();
                        }
                        return ad;
                    }
                    this.presenter.requestClickAds();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the impression queue length under the same lock. Returns 0 if the list is absent or
     * the call throws.
     */
    public int impressionAdCount() {
        try {
            synchronized (this) {
                if (this.impressionAds != null) {
                    return this.impressionAds.size();
                }
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
