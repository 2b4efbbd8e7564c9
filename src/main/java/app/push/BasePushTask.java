/*
 * Base for tasks PushManager queues; enqueue passes each one its sequence id through setId.
 */
package app.push;

public abstract class BasePushTask implements PushTask {

    public void setId(int id) {

    }
}
