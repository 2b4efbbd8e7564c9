package autopilot;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Read access to remote config with caller supplied defaults. getFile and getString may return
 * null.
 */
public interface ConfigStore {

    /**
     * 用来回调远端配置更新是否成功
     */
    interface Callback {
        /**
         * Callback methods are annotated to run on the main thread.
         */
        @MainThread
        void onSuccess();

        @MainThread
        void onFailure();

        @MainThread
        void onTopicsReadyToPreload();
    }

    /**
     * @param key 配置项的 key
     * @return {@code key} 对应的 {@code String} 值
     */
    @Nullable
    String getString(@NonNull String key, @Nullable String defaultValue);

    /**
     * @param key 配置项的 key
     * @return {@code key} 对应的 {@code double} 值
     */
    double getDouble(@NonNull String key, double defaultValue);

    /**
     * @param key 配置项的 key
     * @return {@code key} 对应的 {@code boolean} 值
     */
    boolean getBoolean(@NonNull String key, boolean defaultValue);

    /**
     * @param key 配置项的 key
     * @return {@code key} 对应的 {@link FileLocation} 值
     */
    @Nullable
    FileLocation getFile(@NonNull String key);

    /**
     * @return 配置项的状态信息
     */
    @NonNull
    ConfigStatus getStatus();

    /**
     * @param eventName 事件名称
     * 记录该 topic 的事件
     */
    void logEvent(@NonNull String eventName);

}
