/*
 * Builds a request from a url and method; a non-null JSON object also sets a JSON content type and
 * becomes the body as its string.
 */
package app.http.request2;

import org.json.JSONObject;

import app.http.request.connection.HttpConnection;

/**
 * A request whose body is a JSON object.
 */
public class ConfigRequest extends HttpRequest {

    public ConfigRequest(String url, HttpConnection.HttpMethod method, JSONObject entity) {
        super(url, method);
        if (entity != null) {
            addHeader("Content-Type", "application/json");
            setBody(entity.toString());
        }
    }
}
