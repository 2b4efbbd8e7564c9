package ads.core;

import android.text.TextUtils;

/**
 * 广告来源（平台名），按名字比较。
 */
public class AdSource {
    public final String name;
    public final int minShowTimeSeconds;
    // 最近一次展示该来源广告的时间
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
