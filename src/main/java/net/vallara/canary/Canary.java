package net.vallara.canary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Leak watch for debugging: records destroyed objects, to see which are still not collected.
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
