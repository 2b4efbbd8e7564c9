/*
 * Holds one shared TaskDispatcher built with argument 5 and returned by getSharedCache, while
 * subclass instances pass argument 0.
 */
package ads.core;

import app.task2.TaskDispatcher;

public class DefaultAdHolder extends TaskDispatcher {

    public static final TaskDispatcher SHARED_CACHE = new TaskDispatcher(5);

    public static TaskDispatcher getSharedCache() {
        return SHARED_CACHE;
    }

    protected DefaultAdHolder() {
        super(0);
    }
}
