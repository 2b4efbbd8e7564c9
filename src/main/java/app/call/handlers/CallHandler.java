package app.call.handlers;

import android.content.Context;
import android.os.Bundle;

/**
 * Handles one named ContentProvider.call method.
 */
public abstract class CallHandler {
    private final Context context;

    public CallHandler(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * True when the handler runs on the provider's worker thread instead of the calling thread.
     */
    public abstract boolean isAsync();

    public abstract int getVersion();

    /**
     * Takes the Bundle passed to the call and returns the Bundle sent back to the caller.
     */
    public abstract Bundle handle(Bundle params);
}
