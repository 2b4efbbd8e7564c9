/*
 * Keeps a map from event name to a list of listeners and delivers events to them on the Android
 * main thread. Adding and removing lock the map, while each ListenerList locks its own items;
 * delivery copies the list first and calls listeners outside any lock. Both dispatch and
 * dispatchAsync go through runOnMain, which blocks the caller until the listeners have run.
 */
package d.a.e.d.listener;

import android.os.Looper;

import app.etl.params.AppExecutors;
import app.etl.params.EventData;
import app.etl.params.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListenerRegistry {
    public final HashMap<String, ListenerList> listeners = new HashMap<>();

    /**
     * 从所有事件中移除给定的监听器
     * @param listener
     */
    public void removeListener(Listener listener) {
        synchronized (listeners) {
            Iterator<Map.Entry<String, ListenerList>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ListenerList> entry = iterator.next();
                ListenerList list = entry.getValue();
                list.remove(listener);
                if (list.isEmpty()) {
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // dropping emptied lists keeps events with no listeners out of the map.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 运行在Main
     * @param task
     */
    public final void runOnMain(final Runnable task) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.run();
            return;
        }
        // The caller holds lock from before the post until wait releases it, so the main-thread
        // notify cannot run before the wait starts and be missed.
        final Object lock = new Object();
        synchronized (lock) {
            try {
                AppExecutors.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
                // Releases lock and blocks until the main-thread task calls notify; an
                // InterruptedException is caught and printed.
                lock.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dispatch(String event) {
        dispatchAsync(event, null);
    }

    /**
     * 添加监听器
     * @param event
     * @param listener
     */
    public void addListener(String event, Listener listener) {
        if (listener == null) {
            return;
        }
        // Creates the list for an event on first use; repeated adds of an equal listener are
        // ignored by ListenerList.add.
        synchronized (listeners) {
            ListenerList list = listeners.get(event);
            if (list == null) {
                list = new ListenerList();
                listeners.put(event, list);
            }
            list.add(listener);
        }
    }

    public void notifyListeners(String event, EventData data) {
        Logger.log(event + " " + data);
        ListenerList list;
        // Only the lookup is locked, so listeners may add or remove others while being called.
        synchronized (listeners) {
            list = listeners.get(event);
        }

        if (list != null) {
            list.dispatch(event, data);
        }
    }

    /**
     * 分配异步事件
     * @param event
     * @param data
     */
    public void dispatchAsync(final String event, final EventData data) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                notifyListeners(event, data);
            }
        });
    }


    public class ListenerList {
        public final List<Listener> items = new ArrayList<>();


        public void add(Listener listener) {
            synchronized (items) {
                if (listener != null && !items.contains(listener)) {
                    items.add(listener);
                }
            }
        }

        public boolean remove(Listener listener) {
            synchronized (items) {
                return items.remove(listener);
            }
        }

        public void dispatch(String event, EventData data) {
        	Listener[] empty;
            synchronized (items) {
                // Copying into an array under the lock lets onEvent run unlocked, so a listener
                // that removes itself does not disturb this loop.
                Listener[] array =  new Listener[items.size()];
                empty = array;
                items.toArray(array);
            }
            for (Listener listener : empty) {
                listener.onEvent(event, data);
            }
        }

        public boolean isEmpty() {
            synchronized (items) {
                return items.isEmpty();
            }
        }
    }

}
