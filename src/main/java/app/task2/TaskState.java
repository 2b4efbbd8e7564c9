package app.task2;

/**
 * Lifecycle states; start proceeds only from INIT for both tasks and groups.
 */
public enum TaskState {
    INIT, RUNNING, SUCCESS, FAILED, CANCELED
}
