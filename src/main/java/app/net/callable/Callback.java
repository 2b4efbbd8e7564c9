/*
 * Result listener: onSuccess receives the decoded body, and onFailure receives an error text.
 */
package app.net.callable;

public interface Callback<T> {

    void onSuccess(T data);

    void onFailure(String message);
}
