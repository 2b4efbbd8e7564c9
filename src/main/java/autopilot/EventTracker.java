package autopilot;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Implementations receive event names that must not be null. The value may be null.
 */
public interface EventTracker {
    /**
     * 记录事件
     *
     * @param actionKey 事件名称
     */
    void logEvent(@NonNull String actionKey);

    /**
     * 记录事件
     *
     * @param actionKey 事件名称
     * @param value     事件对应的 double 值
     */
    void logEventWithValue(@NonNull String actionKey, @Nullable Double value);

    /**
     * 刷新事件
     */
    void flush();
}
