/*
 * Callback-based call type; enqueue reports the result through this package's Callback.
 */
package app.net.callable;

public interface AsyncCall<T> extends BaseCall {

    void enqueue(Callback<T> callback);
}
