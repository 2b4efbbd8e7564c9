/*
 * Queues tasks as packets, which are lists of merged tasks that share a group, and runs at most
 * limit packets at a time. addTask merges a task into an existing packet or appends a new packet
 * to waiting, and startWaiting moves packets from the front of waiting into working and starts
 * their tasks. When a task releases itself, removeTask drops it from its packet and posts a
 * deferred startWaiting to fill the freed slot. While paused is set, startWaiting does nothing
 * until resume clears it.
 */
package app.task2;

import app.etl.params.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskDispatcher {
    // Each entry is a packet of merged tasks that are started together
    public List<List<Task>> working;
    /**
     * Packets not started yet, in start order, so index 0 runs next.
     */
    public List<List<Task>> waiting;
    /**
     * Counts packets in working, not single tasks.
     */
    public int limit;
    public boolean autoStart;
    public DelayedRunnable scheduler;
    public boolean paused;

    public TaskDispatcher(int concurrent) {
        this(concurrent, true);
    }

    public TaskDispatcher(int concurrent, boolean autoStart) {
        this.limit = concurrent;
        this.working = new ArrayList<>(limit);
        this.waiting = new ArrayList<>();
        this.autoStart = autoStart;
    }

    /**
     * Compares the task only with the first task of each non-empty packet; on a match it joins
     * that packet and its group and the index is returned, otherwise -1. For example, with packets
     * [A] and [B] where only canMerge(B) holds, it returns 1.
     */
    public final int tryMerge(Task task, List<List<Task>> target) {
        int result = -1;
        for (int i = 0; i < target.size(); i++) {
            List<Task> list = target.get(i);
            if (!list.isEmpty()) {
                Task task1 = list.get(0);
                if (task.canMerge(task1)) {
                    task.setGroup(task1.getGroup());
                    list.add(task);
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Matches by equals on each non-null tag, collecting working tasks before waiting ones.
     */
    public List<Task> getTasksByTag(Object tag) {
        List<Task> result = new ArrayList<>();
        for (List<Task> list : working) {
            for (Task task : list) {
                if ((task.getTag() != null) && (task.getTag().equals(tag))) {
                    result.add(task);
                }
            }
        }

        for (List<Task> list : waiting) {
            for (Task task : list) {
                if ((task.getTag() != null) && (task.getTag().equals(tag))) {
                    result.add(task);
                }
            }
        }
        return result;
    }

    public final void startIfAuto() {
        if (autoStart) {
            startWaiting();
        }
    }

    public void submit(Task task) {
        addTask(task, false);
    }

    public void addTask(Task task, boolean urgent) {
        if (task == null) {
            return;
        }
        task.dispatcher = this;

        //Try to merge with working tasks
        int index = tryMerge(task, working);
        // A task merged into a working packet returns here without being started, since setGroup
        // already gave it the group's running state.
        if (index >= 0) {
            return;
        }

        //Try to merge with waiting tasks
        index = tryMerge(task, waiting);

        //Cannot merge, create a new list just for this task
        if (index < 0) {
            // The new packet's index is the old size, for example 3 when three packets are already
            // waiting.
            index = waiting.size();
            List<Task> newList = new ArrayList<>();
            newList.add(task);
            waiting.add(newList);
        }

        //Move the task packet to the front if required
        if (urgent && (index != 0)) {
            List<Task> list = waiting.remove(index);
            waiting.add(0, list);
        }

        Logger.log("Wait List:" + waiting.size() + "  Work List:" + working.size());
        startIfAuto();
    }

    /**
     * Each cancel releases the task, and its removeTask takes it out of the packet and drops the
     * packet once it is empty, so both loops shrink; working packets are left alone.
     */
    public void cancelAll() {
        while (!waiting.isEmpty()) {
            List<Task> list = waiting.get(0);
            while (!list.isEmpty()) {
                list.get(0).cancel();
            }
        }
    }

    /**
     * A fresh scheduler replaces any pending one, so several removals in a row lead to one
     * startWaiting, posted to a Handler on the current thread's Looper.
     */
    public void removeTask(Task task) {
        if (!removeFromList(task, working)) {
            removeFromList(task, waiting);
        }

        if (working.isEmpty() && waiting.isEmpty()) {
            Logger.log("Task dispatcher becomes empty.");
        }

        if (scheduler != null) {
            scheduler.cancel();
        }
        scheduler = new DelayedRunnable();
        scheduler.post(this::startWaiting);
    }

    public void cancelByTag(Object tag) {
        List<Task> tasks = getTasksByTag(tag);
        for (Task task : tasks) {
            task.cancel();
        }
    }

    /**
     * Removes the task from the first packet that holds it and drops that packet from target if it
     * is now empty.
     */
    public final boolean removeFromList(Task task, List<List<Task>> target) {
        List<Task> taskList = null;
        boolean removed = false;

        Iterator<List<Task>> iterator = target.iterator();
        while (iterator.hasNext()) {
            taskList = iterator.next();
            if (taskList.remove(task)) {
                removed = true;
                break;
            }
        }

        if (removed && taskList.isEmpty()) {
            target.remove(taskList);
        }
        return removed;
    }

    public void clearWaiting() {
        waiting.clear();
    }

    /**
     * Packets move while fewer than limit are working; for example, with limit 2, one working
     * packet and three waiting, exactly one moves.
     */
    public void startWaiting() {
        if (paused) {
            return;
        }
        while ((working.size() < limit) && (waiting.size() > 0)) {
            List<Task> packet = waiting.get(0);
            waiting.remove(0);
            working.add(packet);
            // A copy is iterated because a task that releases during start is removed from the
            // live packet.
            List<Task> taskList = new ArrayList<>(packet);
            for (Task task : taskList) {
                task.start();
                Logger.log("Start task:" + task);
            }
        }
        Logger.log("Wait List:" + waiting.size() + "  Work List:" + working.size());
    }

    /**
     * Flattens the waiting packets into one list in queue order.
     */
    public List<Task> getWaitingTasks() {
        List<Task> result = new ArrayList<>();
        for (List<Task> list : waiting) {
            result.addAll(list);
        }
        return result;
    }

    public int getTaskCount() {
        int count = 0;
        for (List<Task> list : working) {
            count += (list.size());
        }

        count += waiting.size();
        return count;
    }

    public void resume() {
        this.paused = false;
        startWaiting();
    }
}
