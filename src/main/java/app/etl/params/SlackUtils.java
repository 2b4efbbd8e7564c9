/*
 * Builds an alert and posts it as JSON to a webhook URL held by AppContext. sendWarning picks the
 * single alert level. sendAlert wraps the text in an attachments array whose title carries the app
 * name prefix and whose color comes from the level. postToSlack sends the payload by HTTP POST and
 * only logs the outcome, and nothing is sent while the configured URL is empty.
 */
package app.etl.params;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.http.request.HttpRequest;
import app.http.request.connection.HttpConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlackUtils {

    /**
     * Each constant carries the attachment title and the color string that sendAlert puts into the
     * payload.
     */
    public enum AlertLevel {
        AD_CHANCE_WARNING("GartaTia ad chance warning", "0xffff0000");

        public String title;
        public String color;

        AlertLevel(String title, String color) {
            this.title = title;
            this.color = color;
        }

        public final String getColor() {
            return this.color;
        }

        public String getTitle() {
            return this.title;
        }

        public static String colorOf(AlertLevel level) {
            return level.getColor();
        }
    }

    /**
     * With app name "Demo" the prefix is "Demo - ". A null or empty name gives an empty prefix, so
     * the title is the level title alone.
     */
    public static String getLogPrefix () {
        String appName = AppContext.getInstance().getAppName();
        String logPrefix = "";
        if (!TextUtils.isEmpty(appName)) {
            logPrefix = appName + " - ";
        }
        return logPrefix;
    }

    public static void sendWarning(String msg) {
        sendAlert(msg, AlertLevel.AD_CHANCE_WARNING);
    }

    public static void sendAlert(String msg, AlertLevel level) {
        JSONObject rootJson = null;

        try {
            // Payload shape: {"attachments":[{"title": prefix + level title, "color": level color,
            // "text": msg}]}.
            rootJson = new JSONObject();
            JSONArray root = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("title", getLogPrefix() + level.getTitle());
            object.put("color", AlertLevel.colorOf(level));
            object.put("text", msg);
            root.put(object);
            rootJson.put("attachments", root);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postToSlack(rootJson.toString());
    }

    public static void postToSlack(String json) {

        String urlString = AppContext.getInstance().getSlackWebhookUrl();

        // A null or empty URL turns alerting off, and the request is never built.
        if (TextUtils.isEmpty(urlString)) {
            return;
        }

        HttpRequest request = new HttpRequest(urlString, HttpConnection.HttpMethod.POST);
        request.setBody(json);
        // Connect and read timeouts are both 60 seconds (60 * 1000 ms).
        request.setConnectTimeout(60 * 1000);
        request.setReadTimeout(60 * 1000);

        request.setResponseListener(new HttpRequest.ResponseListener() {
            @Override
            public void onSuccess(HttpRequest request) {
                String stringBuilder = "getResponseMessage = "
                        + request.getResponseMessage()
                        + ", getResponseCode = "
                        + request.getResponseCode()
                        + ", getBodyString = "
                        + request.getResponseString();

                // The code picks info logging for code 200 and error logging for any other code.
                // Neither branch retries the post.
                if (request.getResponseCode() == 200) {
                    Logger.info("GESlackUtils", stringBuilder);
                } else {
                    Logger.error("GESlackUtils", stringBuilder);
                }
            }

            @Override
            public void onFailure(HttpRequest request, AdError error) {
                String stringBuilder = "getResponseMessage = "
                        + request.getResponseMessage()
                        + ", getResponseCode = "
                        + request.getResponseCode()
                        + ", getBodyString = "
                        + request.getResponseString();

                Logger.error("GESlackUtils", stringBuilder + ", error = " + error.toString());
            }
        });

        // The request is started with a Handler tied to the main looper, whichever thread calls
        // postToSlack.
        request.start(new Handler(Looper.getMainLooper()));
    }
}
