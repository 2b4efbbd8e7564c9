/*
 * Tests TaskDispatcher with a single running slot, using Job tasks whose Work group records its
 * name in executed when run. Each Job's listener records its outcome in outcomes. Tests finish
 * groups by hand through getGroup().succeed() or fail(), and idle the main looper before checking
 * outcomes. Jobs with equal names merge and share one group run. A later queued job starts once
 * the slot frees; an urgent task goes ahead of the queue, and a cancelled one never runs.
 */
package app.task2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.etl.params.AdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskDispatcherTest {

    // Work names in the order their groups executed
    final List<String> executed = new ArrayList<>();
    /**
     * Entries are "<name> ok", "<name> failed <code>" or "<name> canceled", in callback order.
     */
    final List<String> outcomes = new ArrayList<>();

    class Work extends TaskGroup {
        final String name;

        Work(String name) {
            this.name = name;
        }

        @Override
        public void execute() {
            executed.add(name);
        }
    }

    // Tasks for the same work name merge, as two downloads of one URL do
    class Job extends Task {
        final String name;

        Job(String name) {
            super(new Work(name));
            this.name = name;
            setListener(new TaskListener() {
                @Override
                public void onSuccess(Task task) {
                    outcomes.add(Job.this.name + " ok");
                }

                @Override
                public void onFailure(Task task, AdError error) {
                    outcomes.add(Job.this.name + " failed " + error.getCode());
                }

                @Override
                public void onCancel(Task task) {
                    outcomes.add(Job.this.name + " canceled");
                }
            });
        }

        @Override
        public boolean canMerge(Task task) {
            // Merging only with a Job of the same name is why the second "a" Job's own Work never
            // appears in executed.
            return task instanceof Job && ((Job) task).name.equals(name);
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mergedTasksShareOneRunAndTheLimitHoldsTheRest() {
        TaskDispatcher dispatcher = new TaskDispatcher(1);
        Job first = new Job("a");
        Job other = new Job("b");
        Job same = new Job("a");
        dispatcher.submit(first);
        dispatcher.submit(other);
        dispatcher.submit(same);

        // "a" runs once for both of its tasks; "b" waits for the only slot.
        assertEquals(Arrays.asList("a"), executed);
        // Three tasks are counted: the merged "a" still counts separately, and "b" is waiting.
        assertEquals(3, dispatcher.getTaskCount());

        // Finishing the shared group reports success to both "a" listeners and frees the slot, so
        // "b" runs next.
        first.getGroup().succeed();
        idle();
        assertEquals(Arrays.asList("a ok", "a ok"), outcomes);
        assertEquals(Arrays.asList("a", "b"), executed);

        // The failure's code, -1, appears in the outcome, and no tasks remain afterwards.
        other.getGroup().fail(new AdError(-1, "broken"));
        idle();
        assertEquals(Arrays.asList("a ok", "a ok", "b failed -1"), outcomes);
        assertEquals(0, dispatcher.getTaskCount());
    }

    @Test
    public void urgentTasksJumpTheQueueAndCancelledOnesNeverRun() {
        TaskDispatcher dispatcher = new TaskDispatcher(1);
        Job running = new Job("a");
        Job later = new Job("b");
        Job dropped = new Job("c");
        Job urgent = new Job("d");
        dispatcher.submit(running);
        dispatcher.submit(later);
        dispatcher.submit(dropped);
        // Passing true puts "d" ahead of the waiting "b", as the order a, d, b shows.
        dispatcher.addTask(urgent, true);
        // Cancelling "c" while it waits records "c canceled" before "a ok", and "c" never
        // executes.
        dropped.cancel();

        running.getGroup().succeed();
        idle();
        assertEquals(Arrays.asList("a", "d"), executed);

        urgent.getGroup().succeed();
        idle();
        assertEquals(Arrays.asList("a", "d", "b"), executed);
        // "b" is running but its group is never finished, so it has no outcome.
        assertEquals(Arrays.asList("c canceled", "a ok", "d ok"), outcomes);
    }
}
