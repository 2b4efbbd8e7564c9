/*
 * Pairs an ad with a tracking URL so the two can be stored together in PendingTrackStore.
 */
package app.adtrack;

import com.ad.adcaffe.Model.Ad;

public class PendingTrack {

    public Ad ad;

    public String url;

    public PendingTrack(Ad ad, String url) {
        this.ad = ad;
        this.url = url;
    }

    public Ad getAd() {
        return this.ad;
    }

    public String getUrl() {
        return this.url;
    }
}
