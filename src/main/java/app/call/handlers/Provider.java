package app.call.handlers;

import android.content.Context;

/**
 * Gives the handler of one call method.
 */
public interface Provider {
    /**
     * Gives the handler for the context; nothing here says whether calls share one handler.
     */
    CallHandler provide(Context context);
}
