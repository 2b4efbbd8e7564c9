package app.task2;

import app.etl.params.AdError;

/**
 * Task calls one of these, and release then drops the listener.
 */
public interface TaskListener {
    void onSuccess(Task task);

    void onFailure(Task task, AdError error);

    void onCancel(Task task);
}
