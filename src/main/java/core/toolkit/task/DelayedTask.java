package core.toolkit.task;

/**
 * A start-up step that TaskRunner posts to the main thread to run after the others, once start-up
 * is over.
 */
public class DelayedTask extends Task {

    /**
     * Counted from when runAll reaches the task. If runAll runs on the main thread, the task also
     * waits for the remaining tasks.
     */
    public static final long DELAY_MILLIS = 5000L;

    public DelayedTask(String name, Runnable runnable) {
        super(name, runnable);
    }
}
