package net.vallara.canary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 调试用的泄漏观察：记录已销毁的对象，调试时查看哪些仍未被回收
 */
public class Canary {
    public static final RefWatcher refWatcher = new RefWatcher();

    public static class RefWatcher {
        public final List<WeakReference<Object>> watched = new ArrayList<>();

        public synchronized void watch(Object destroyed) {
            watched.add(new WeakReference<>(destroyed));
        }
    }
}
