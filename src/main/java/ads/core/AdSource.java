/*
 * Identifies an ad vendor by name, with the minimum show time read from its config and the time of
 * its last show.
 */
package ads.core;

import android.text.TextUtils;

/**
 * Ad source (vendor name), compared by name.
 */
public class AdSource {
    public final String name;
    public final int minShowTimeSeconds;
    // last time an ad from this source was shown
    public long shownTime;

    public AdSource(String name, int minShowTimeSeconds) {
        this.name = name;
        this.minShowTimeSeconds = minShowTimeSeconds;
    }

    public String getName() {
        return name;
    }

    public int getMinShowTimeSeconds() {
        return minShowTimeSeconds;
    }

    public void markShown() {
        shownTime = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object other) {
        // TextUtils.equals treats two null names as equal, and hashCode maps a null name to 0 to
        // match.
        return other instanceof AdSource && TextUtils.equals(name, ((AdSource) other).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
