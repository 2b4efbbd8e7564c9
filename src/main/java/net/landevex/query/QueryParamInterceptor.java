/*
 * Interceptor that parses each request's query string and offers the request path and parameters
 * to interceptByPath, which may answer in place of the network; here it returns null, so every
 * request proceeds unchanged.
 */
package net.landevex.query;

import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class QueryParamInterceptor implements Interceptor {

    /**
     * Splits on & and at each pair's first =, URL-decoding both sides; e.g. "a=1&b&c=x%3Dy" gives
     * {a=1, b="", c=x=y}. A repeated name keeps its first position with the last value.
     */
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String,String> query_pairs = new LinkedHashMap<String, String>();

        String query = url.getQuery();
        if (query == null) {
            return query_pairs;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) {
                // parameter without a value
                query_pairs.put(URLDecoder.decode(pair, "UTF-8"), "");
                continue;
            }
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        String method = chain.request().method();
        String path = chain.request().url().uri().getPath();

        // A malformed percent escape makes URLDecoder throw IllegalArgumentException, which
        // escapes intercept.
        Map<String, String> query = parseQuery(chain.request().url().url());
        Response resp = interceptByPath(chain, path, query);
        if (resp != null) {
            return resp;
        }

        return chain.proceed(chain.request());
    }

    public final Response interceptByPath(Interceptor.Chain chain, String path, Map<String, String> query) {
        return null;
    }
}
