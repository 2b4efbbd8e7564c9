package autopilot;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 本地键值对存储
 * <p>
 * 这个接口的设计模式与系统的 {@link android.content.SharedPreferences.Editor} 类似
 */
public interface Preferences {

    /**
     * 准备编辑本地键值对，以便修改
     *
     * @return 与键值对关联的 {@link Editor}
     */
    Editor edit();

    /**
     * 与 Preferences 相关联的 Editor. 通过这个类可以修改某个 Preferences 中存储的内容
     */
    interface Editor {

        /**
         * 存储 {@code String} 类型以 {@code key} 为键名的值
         *
         * @param key   希望存储的键值对的键名
         * @param value 该键值对的值
         * @return {@code Editor} 本身
         */
        Editor putString(@NonNull String key, @Nullable String value);

        /**
         * 存储 {@code double} 类型以 {@code key} 为键名的值
         *
         * @param key   希望存储的键值对的键名
         * @param value 该键值对的值
         * @return {@code Editor} 本身
         */
        Editor putDouble(@NonNull String key, double value);

        /**
         * 存储 {@code boolean} 类型以 {@code key} 为键名的值
         *
         * @param key   希望存储的键值对的键名
         * @param value 该键值对的值
         * @return {@code Editor} 本身
         */
        Editor putBoolean(@NonNull String key, boolean value);

        /**
         * 对本地键值对进行开关
         *
         * @param enabled 是否开启该本地键值对
         * @return {@code Editor} 本身
         */
        Editor setEnabled(boolean enabled);

        /**
         * 提交存储
         */
        void apply();

        /**
         * 放弃提交存储
         */
        void discard();
    }

    /**
     * Returns the store for the given name. The returned object should be used for edits.
     */
    Preferences open(@NonNull Context context, @NonNull String name);

    /**
     * Returns a Preferences instance after reset. Callers should switch to the returned object.
     */
    Preferences reset();
}
