/*
 * Shared execution for tasks that were merged together: the first start runs execute once, and a
 * later succeed or fail passes the result on to every member task. Tasks register themselves, and
 * when the last one is removed the group cancels itself along with any pending fan-out.
 */
package app.task2;

import app.etl.params.AdError;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskGroup {
    public final List<Task> tasks = new ArrayList<>();
    public TaskState state = TaskState.INIT;
    public boolean finished;
    public DelayedRunnable scheduler;

    public void cancel() {
        state = TaskState.CANCELED;
        if (scheduler != null) {
            scheduler.cancel();
            scheduler = null;
        }
    }

    public void setProgress(float progress) {
        List<Task> list = new ArrayList<>(tasks);
        for (Task task : list) {
            task.setProgress(progress);
        }
    }

    public abstract void execute();

    public void addTask(Task task) {
        // Duplicate adds are ignored, so setGroup and the constructor can both add the same task
        // safely.
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    public void fail(AdError error) {
        state = TaskState.FAILED;
        // Only the first succeed or fail posts a fan-out; the copy is needed because each task's
        // release removes it from tasks.
        if (scheduler == null) {
            scheduler = new DelayedRunnable();
            scheduler.post(() -> {
                List<Task> list = new ArrayList<>(tasks);
                for (Task task : list) {
                    task.fail(error);
                }
            });
        }
    }

    public TaskState getState() {
        return state;
    }

    public void removeTask(Task task) {
        tasks.remove(task);
        if (tasks.isEmpty()) {
            cancel();
        }
    }

    public void succeed() {
        state = TaskState.SUCCESS;
        if (scheduler == null) {
            scheduler = new DelayedRunnable();
            scheduler.post(() -> {
                List<Task> list = new ArrayList<>(tasks);
                for (Task task : list) {
                    task.succeed();
                }
            });
        }
    }

    public final void start() {
        if (state == TaskState.INIT) {
            state = TaskState.RUNNING;
            execute();
        }
    }
}
