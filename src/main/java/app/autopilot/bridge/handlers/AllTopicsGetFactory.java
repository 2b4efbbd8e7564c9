/*
 * Supplies a call handler, reported as asynchronous and version 0, that answers every call with
 * the remote config's complete topic set. The topics are rendered through toString and stored as
 * one string in a fresh result bundle.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import app.autopilot.config.RemoteConfig;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class AllTopicsGetFactory extends LazyProvider {

    @Override
    public CallHandler createInstance(Context context) {
        return new CallHandler(context) {
            @Override
            public boolean isAsync() {
                return true;
            }

            @Override
            public int getVersion() {
                return 0;
            }

            @Override
            public Bundle handle(Bundle params) {
                // params is never read, so a null bundle still gets the topic text back; the text
                // is exactly what toString produces for whatever getAllTopics returns.
                String json = RemoteConfig.getInstance().getAllTopics().toString();
                Bundle bundle = new Bundle();
                bundle.putString("CALL_GET_ALL_TOPIC_JSON", json);
                return bundle;
            }
        };
    }
}
