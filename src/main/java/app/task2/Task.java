/*
 * Base unit of work whose run is shared through its TaskGroup: start moves it from INIT to RUNNING
 * and starts the group. Succeed, fail or cancel set the final state, notify the listener and then
 * release the task, which takes it out of the group, the dispatcher and the timer that track it.
 */
package app.task2;

import app.etl.params.AdError;

public abstract class Task {
    public TaskState state = TaskState.INIT;
    public TaskGroup group;
    public DelayedRunnable timer;
    public TaskListener listener;
    public Object tag;    // An object tag that supports comparing by equals()
    public TaskDispatcher dispatcher;


    /**
     * The group must be non-null, and the task joins it at once.
     */
    public Task(TaskGroup group) {
        this.group = group;
        this.group.addTask(this);
    }

    public void cancel() {
        state = TaskState.CANCELED;
        if (listener != null) {
            listener.onCancel(this);
        }
        release();
    }

    public void setProgress(float progress) {

    }


    /**
     * Leaving the old group cancels that group if this was its last task; taking the new group's
     * state means a task merged into a running group is already RUNNING, so its start does
     * nothing.
     */
    public void setGroup(TaskGroup group) {
        this.group.removeTask(this);
        this.group = group;
        this.state = this.group.getState();
        this.group.addTask(this);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void fail(AdError error) {
        state = TaskState.FAILED;
        if (listener != null) {
            listener.onFailure(this, error);
        }
        release();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * TaskDispatcher.tryMerge calls this with the first task of each packet; returning true makes
     * this task join that packet and group.
     */
    public boolean canMerge(Task task) {
        return false;
    }

    public void succeed() {
        state = TaskState.SUCCESS;
        if (listener != null) {
            listener.onSuccess(this);
        }
        release();
    }


    /**
     * The listener is cleared first so no further callback fires, and removing the task from the
     * dispatcher also schedules the dispatcher's next startWaiting.
     */
    public final void release() {
        listener = null;
        group.removeTask(this);
        if (dispatcher != null) {
            dispatcher.removeTask(this);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    public TaskGroup getGroup() {
        return group;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Only INIT starts, and the group runs execute only once, so tasks that share a group share
     * one execution.
     */
    public void start() {
        if (state == TaskState.INIT) {
            state = TaskState.RUNNING;
            group.start();
        }
    }
}
