/*
 * Static entry point that adds and removes Listener objects on one shared ListenerRegistry, with
 * both calls serialized on the class lock.
 */
package d.a.e.d.listener;

public class CallbackHub {
    public static final ListenerRegistry registry = new ListenerRegistry();

    /**
     * 移除监听器
     * @param listener
     */
    public static synchronized void removeListener(Listener listener) {
        registry.removeListener(listener);
    }

    /**
     * 添加监听器
     * @param type
     * @param listener
     */
    public static synchronized void addListener(String type, Listener listener) {
        registry.addListener(type, listener);
    }

}
