/*
 * Answers an incoming call by reading an ad type and an ad network from the request bundle and
 * passing both to EventReporter.trackAdNetwork. createInstance builds the handler on demand, and
 * the handler returns no result bundle.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.EventReporter;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class AdImpressionAction extends LazyProvider {
    @Override
    public CallHandler createInstance(final Context context) {
        return new CallHandler(context) {
            @Override
            public int getVersion() {
                return 1;
            }

            @Override
            public boolean isAsync() {
                return true;
            }

            @Override
            public Bundle handle(Bundle requestData) {
                if (requestData != null) {
                    // Missing keys become empty strings rather than null, so trackAdNetwork gets
                    // non-null text. A null bundle skips reporting entirely.
                    String adType = requestData.getString("EXTRA_KEY_AD_TYPE", "");
                    String adNetwork = requestData.getString("EXTRA_KEY_AD_NETWORK", "");
                    EventReporter.getInstance().trackAdNetwork(getContext(), adType, adNetwork);
                }
                return null;
            }
        };
    }
}
