package app.call.handlers;

import android.content.Context;

/**
 * Creates its handler on the first call and keeps it for later calls.
 */
public abstract class LazyProvider implements Provider {
    private CallHandler instance;

    public abstract CallHandler createInstance(Context context);

    @Override
    public synchronized CallHandler provide(Context context) {
        if (instance == null) {
            instance = createInstance(context);
        }
        return instance;
    }
}
