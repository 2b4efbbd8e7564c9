package core.toolkit.task;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskRunnerTest {

    @Test
    public void runsTasksInOrderAndDelayedTasksAfterTheDelay() {
        List<String> ran = new ArrayList<>();
        TaskRunner.runAll(Arrays.asList(
                new Task("a", () -> ran.add("a")),
                new DelayedTask("late", () -> ran.add("late")),
                new Task("b", () -> ran.add("b"))));
        assertEquals(Arrays.asList("a", "b"), ran);

        shadowOf(Looper.getMainLooper()).idleFor(DelayedTask.DELAY_MILLIS - 1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("a", "b"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("a", "b", "late"), ran);
    }
}
