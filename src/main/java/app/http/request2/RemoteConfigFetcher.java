/*
 * Wraps one HTTP config request in a TaskGroup and turns its reply into the group's progress,
 * success or failure. The constructor adds a build-dependent header, reports download progress,
 * and parses the response text as JSON into bodyJson. execute starts the request unless the URL is
 * empty, and cancel stops both the group and the request. A reply succeeds only when the HTTP
 * status is successful and meta.code is 200.
 */
package app.http.request2;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.autopilot.config.JsonUtils;
import app.task2.TaskGroup;
import app.topic.resource.AndroidUtils;
import app.topic.resource.AutopilotPrefs;
import app.etl.params.AdError;
import app.etl.params.Logger;
import app.http.request.connection.HttpConnection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfigFetcher extends TaskGroup {
    final Context context;
    final ConfigRequest config;
    private final String url;
    /**
     * The last reply body, kept for the tasks of this group.
     */
    public JsonObject bodyJson;

    public RemoteConfigFetcher(Context context, final ConfigRequest config){
        this.context = context;
        this.config = config;
        this.url = config.getUrl();

        // The header value is "1" in debuggable builds and "2" otherwise.
        if(AndroidUtils.isDebuggable(this.context)){
            this.config.addHeader("x5UJ~fb}3_Dma>l B]YB/?'1As[\"E<I!", "1");
        }else{
            this.config.addHeader("%LSz=X+W=?NLS!2z{$]jlyXNdNqX(Ki5", "2");
        }

        config.setDataListener(new HttpRequest.DataListener() {
            @Override
            public void onDownloadData(HttpRequest request, @Nullable byte[] data, long count, long total) {
                // Progress stays within 0..1. Total 200 and count 50 give 0.25, a total of 0 or
                // less gives 0, and a count past the total gives 1.
                float progress = total <= 0 ? 0 : (count >= total ? 1 : (count / (float) total));
                setProgress(progress);
            }
        });

        config.setResponseListener(new HttpRequest.ResponseListener() {
            @Override
            public void onSuccess(HttpRequest request) {
                // finished is set on every reply, including the ones that fail below.
                finished = true;
                int status = request.getStatusCode();
                try{
                    if(!request.isSuccessful()) {
                        fail(new AdError(status, request.getStatusMessage()));
                        return;
                    }

                    // A body that is not a JSON object throws and is reported through the catch
                    // with the HTTP status.
                    bodyJson = new JsonParser().parse(request.getResponseText()).getAsJsonObject();
                    JsonObject data = bodyJson.getAsJsonObject("data");
                    if (data != null) {
                        // data.timestamp, when present, is stored as the server time offset even
                        // if meta then fails the task.
                        if (data.has("timestamp")) {
                            AutopilotPrefs.setServerTimeOffset(context, data.get("timestamp").getAsLong());
                        }
                    }

                    // Only meta.code 200 succeeds. If meta or its code is absent, the task fails
                    // with the HTTP status.
                    JsonObject meta = bodyJson.getAsJsonObject("meta");
                    if (meta == null || !meta.has("code")) {
                        fail(new AdError(status, "meta code missing"));
                        return;
                    }
                    if (meta != null) {
                        if (meta.has("code")) {
                            int code = meta.get("code").getAsInt();
                            if (code == 200) {
                                succeed();
                            } else {
                                // Any code other than 200 becomes a failure with meta_code and,
                                // when present, error_message in its extras. The message text is
                                // the whole meta object as a string. ConfigDownloader reads these
                                // same keys to show a warning on 409.
                                AdError errorResult;
                                Map<String, Object> extras = new HashMap<>();
                                extras.put("meta_code", code);
                                String errMsg = JsonUtils.getStringField(meta, "error_message");
                                if (!TextUtils.isEmpty(errMsg)) {
                                    extras.put("error_message", errMsg);
                                }
                                errorResult = new AdError(status, meta.toString(), extras);
                                fail(errorResult);
                            }
                        }
                    }
                } catch (Exception e) {
                    fail(new AdError(status, e.getMessage()));
                }
            }

            @Override
            public void onFailure(HttpRequest request, AdError error) {
                // Transport errors are passed on unchanged.
                fail(error);
            }


        });
    }

    /**
     * Builds the ConfigRequest from the URL, method and body, then runs the main constructor.
     */
    public RemoteConfigFetcher(Context context, String url, HttpConnection.HttpMethod method, JSONObject entity){
        this(context, new ConfigRequest(url, method, entity));
    }

    @Override
    public void cancel() {
        // The group is cancelled before the underlying request.
        super.cancel();
        config.cancel();
    }

    @Override
    public void execute() {
        Logger.debug(url);
        // An empty URL fails at once with 404, and no request is sent.
        if(TextUtils.isEmpty(url)) {
            this.fail(new AdError(404, "url empty"));
        } else {
            config.startOnNewHandler();
        }
    }
}
