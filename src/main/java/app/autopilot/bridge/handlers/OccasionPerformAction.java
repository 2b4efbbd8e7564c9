/*
 * Records that an occasion action was performed. It unparcels an OccasionActionImpl from the
 * request, reports it through EventReporter.trackAppAction, then counts it in OccasionStateStore.
 * A request without the action calls DebugHelper.failBug instead, and a null request does nothing.
 */
package app.autopilot.bridge.handlers;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.OccasionActionImpl;

import app.autopilot.config.EventReporter;
import app.autopilot.occasion.state.OccasionStateStore;
import app.call.handlers.CallHandler;
import app.call.handlers.LazyProvider;
import app.topic.resource.DebugHelper;

public class OccasionPerformAction extends LazyProvider {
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
                    // The class loader is set before getParcelable so that the bundle can rebuild
                    // OccasionActionImpl, a class its default loader may not find.
                    requestData.setClassLoader(OccasionActionImpl.class.getClassLoader());
                    OccasionActionImpl action = requestData.getParcelable("EXTRA_KEY_ACTION");
                    if (action != null) {
                        EventReporter.getInstance().trackAppAction(getContext(), action);
                        // The action id keys the per-action counts and the last-perform time.
                        // recordPerform writes them on a background executor, so this returns
                        // before they are stored.
                        OccasionStateStore.recordPerform(getContext(), action.getActionId());
                    } else {
                        DebugHelper.failBug(getContext(), "Action should not be null");
                    }
                }
                return null;
            }
        };
    }
}
