/*
 * Supplies an asynchronous, version 0 call handler that looks up the topic manager's actions for a
 * trigger key and occasion type and returns them as a parcelable list. A missing trigger key is
 * reported through the debug helper and yields an empty bundle. An AssertionError from the lookup
 * is turned into a message under its own key instead of propagating.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

import app.autopilot.config.TopicManager;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;
import app.topic.resource.DebugHelper;
import app.etl.params.Logger;

public class OccasionActionsGetFactory extends LazyProvider {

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
                    String triggerKey = params.getString("EXTRA_KEY_TRIGGER_KEY");
                    if (triggerKey == null) {
                        DebugHelper.failBug(getContext(), "Neither states nor triggerKey could be null");
                        // Returning the empty bundle here keeps the result non-null on every path
                        // of this handler.
                        return bundle;
                    }
                    try {
                        // A missing occasion type reads as 0 through getInt and is passed to the
                        // lookup as 0.
                        int occasionType = params.getInt("EXTRA_KEY_OCCASION_TYPE");
                        // The lookup result is copied into an ArrayList because
                        // putParcelableArrayList accepts only that collection type.
                        ArrayList<? extends Parcelable> actionArrayList = new ArrayList<>(TopicManager.getInstance().getOccasionActions(triggerKey, occasionType));
                        bundle.putParcelableArrayList("CALL_GET_OCCASION_ACTIONS_TEST_NOW", actionArrayList);
                    } catch (AssertionError e) {
                        if(Logger.isEnabled()){
                            e.printStackTrace();
                        }
                        bundle.putString("AUTOPILOT_ASSERT_ERROR", e.getMessage());
                    }
                }
                return bundle;
            }
        };
    }
}
