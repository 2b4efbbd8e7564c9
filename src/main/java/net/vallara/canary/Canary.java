package net.vallara.canary;

/**
 * Leak watch for debugging: the watcher that would look at destroyed objects is not part of the
 * app, so watch keeps nothing.
 */
public class Canary {
    public static final RefWatcher refWatcher = new RefWatcher();

    public static class RefWatcher {

        /**
         * Any object may be passed; none is kept, not even weakly.
         */
        public void watch(Object destroyed) {
        }
    }
}
