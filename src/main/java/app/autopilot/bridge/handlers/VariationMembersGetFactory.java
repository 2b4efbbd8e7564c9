/*
 * Supplies an asynchronous, version 0 call handler that fetches the members of a named variation
 * within a topic from the topic manager and returns them as one parcelable. The returned bundle is
 * never null. It is empty for null params and holds the assertion message under the error key when
 * the lookup asserts.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import app.autopilot.config.TopicManager;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;

public class VariationMembersGetFactory extends LazyProvider {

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
                Bundle bundle = new Bundle();
                if (params != null) {
                    try {
                        String path = params.getString("EXTRA_KEY_TOPIC_ID");
                        String name = params.getString("EXTRA_KEY_VARIATION_NAME");
                        Parcelable members = TopicManager.getInstance().getMembers(path, name);
                        bundle.putParcelable("CALL_GET_VARIATION_MEMBERS", members);
                    } catch (AssertionError e) {
                        // Only the message crosses back to the caller; no stack trace is printed
                        // on this path.
                        bundle.putString("AUTOPILOT_ASSERT_ERROR", e.getMessage());
                    }
                }
                return bundle;
            }
        };
    }
}
