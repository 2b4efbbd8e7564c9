/*
 * Keeps a process-wide stack of activities so they can all be finished at once. Only pushActivity
 * creates the stack, through ensureStack, so removeActivity and finishAll expect it to exist
 * already.
 */
package app.activitystack;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

public class ActivityStack {

    /**
     * Stays null until ensureStack runs, which pushActivity calls before each add.
     */
    public static Stack<Activity> activityStack;

    public static void pushActivity(Activity activity) {
        ensureStack();
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    public static void ensureStack() {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
    }

    public static void finishAllSafely(Context context) {
        // Any exception thrown by finishAll is swallowed, so callers never see it.
        try {
            finishAll();
        } catch (Exception ignored) {
        }
    }

    public static void finishAll() {
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (activityStack.get(i) != null) {
                Activity activity = activityStack.get(i);
                // Entries that are already finishing are skipped, so finish() is not called on
                // them again.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
        activityStack.clear();
    }
}
