/*
 * Work unit that PushManager's single worker thread runs after dequeueing.
 */
package app.push;

public interface PushTask {
    void run();
}
