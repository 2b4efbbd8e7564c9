/*
 * Process-wide uploader of custom JSON events, reached through a holder-class singleton.
 * postCustomEvent queues an EventUploadTask on the worker handler, which posts the body to url,
 * and EventUploadCallback then records or saves the outcome in database. uploadCachedEvents drains
 * the saved bodies on the worker thread and posts each one again. While enabled is false, nothing
 * is sent or retried.
 */
package event.upload;

import android.annotation.SuppressLint;

import com.google.gson.Gson;

import app.etl.params.AppExecutors;
import app.etl.params.Logger;

import net.vallara.ads.adserver.model.EventDao;

public class EventUploadManager {

    public boolean enabled;
    public String url = "http://events.example/api/v1/custom_event";
    public EventDatabase database;

    public EventUploadManager() {
        new Gson();
    }

    public static String getUrl(EventUploadManager manager) {
        return manager.url;
    }

    public static EventUploadManager getInstance() {
        return InstanceHolder.instance;
    }

    public static EventDatabase getDatabase(EventUploadManager manager) {
        return manager.database;
    }

    public void uploadCachedEvents() {
        // Checked before anything is posted, so saved events stay in the database while uploading
        // is disabled.
        if (!enabled) {
            return;
        }
        Logger.info("BasilEventRequestManager", "uploadCachedEventOnMainProcess");

        AppExecutors.getInstance()
                .getWorkerHandler()
                .post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Each saved body is posted again with persist true, so one that
                                // fails again is saved again for the next call.
                                EventDatabase database = getDatabase(EventUploadManager.this);
                                if (database == null) {
                                    return;
                                }
                                for (String body : database.clearEvents()) {
                                    postCustomEvent(body, true, null);
                                }
                            }
                        });
    }

    public void uploadCustomEvent(final String body) {
        // Sends with persist true and no EventDao, so a failed upload is kept for retry and a
        // successful one records nothing.
        postCustomEvent(body, true, null);
    }

    public void postCustomEvent(
            final String body, final boolean persist, final EventDao event) {

        Logger.info("BasilEventRequestManager", "uploadCustomEventOnMainProcess");

        // A disabled manager drops the event right here, and even with persist true its body is
        // never saved.
        if (!enabled) {
            return;
        }

        AppExecutors.getInstance().getWorkerHandler().post(new EventUploadTask(this, body, persist, event));
    }

    public static class InstanceHolder {
        /**
         * The instance is built once, when InstanceHolder is first loaded; the JVM makes that
         * class initialization thread-safe.
         */
        @SuppressLint("StaticFieldLeak")
        public static final EventUploadManager instance = new EventUploadManager();
    }
}
