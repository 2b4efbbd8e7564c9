/*
 * Runs a RemoteConfigFetcher as a task and reports its outcome to an optional listener. The same
 * fetcher instance does the task's work and holds the parsed reply, so succeed reads bodyJson from
 * the object that was handed to the Task constructor. There is no replay: a listener set after the
 * task has finished gets nothing.
 */
package app.http.request2;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import app.etl.params.AdError;
import app.http.request.connection.HttpConnection;
import app.task2.Task;

/**
 * A JSON request to the autopilot server as a task: the reply body goes to the listener once the
 * server's meta code says success.
 */
public class HttpRequest2 extends Task {

    public interface ResponseListener {
        void onSuccess(JsonObject bodyJson);

        void onFailure(AdError error);
    }

    private final RemoteConfigFetcher fetcher;
    private ResponseListener responseListener;

    public HttpRequest2(Context context, String url, HttpConnection.HttpMethod method, JSONObject body) {
        this(new RemoteConfigFetcher(context, url, method, body));
    }

    /**
     * Keeps the fetcher it passes to the superclass, so succeed can read that same object's
     * result.
     */
    private HttpRequest2(RemoteConfigFetcher fetcher) {
        super(fetcher);
        this.fetcher = fetcher;
    }

    public void setResponseListener(ResponseListener listener) {
        this.responseListener = listener;
    }

    @Override
    public void succeed() {
        // The base task's success handling runs before the listener is told.
        super.succeed();
        if (responseListener != null) {
            // bodyJson is read at this moment, after the fetcher's work is done.
            responseListener.onSuccess(fetcher.bodyJson);
        }
    }

    @Override
    public void fail(AdError error) {
        // As with success, the base task records the failure before the listener hears of it.
        super.fail(error);
        if (responseListener != null) {
            responseListener.onFailure(error);
        }
    }
}
