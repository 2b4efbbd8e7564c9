/*
 * Wraps a runnable under a name so that each start-up step shows up as its own named trace
 * section.
 */
package core.toolkit.task;

import android.support.v4.os.TraceCompat;

/**
 * One named start-up step.
 */
public class Task implements Runnable {

    public final String name;
    public final Runnable runnable;

    public Task(String name, Runnable runnable) {
        this.name = name;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        TraceCompat.beginSection(name);
        // The finally block closes the section even when the step throws, which keeps trace
        // sections balanced.
        try {
            runnable.run();
        } finally {
            TraceCompat.endSection();
        }
    }
}
