package net.landevex.query;

import e.c0;
import e.u;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class QueryParamInterceptor implements u {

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
    public c0 a(u.a_2 chain) throws IOException {
        String method = chain.request().e();
        String path = chain.request().g().o().getPath();
        String msg = "intercept: path=" + path + ", method:=" + method;

        Map<String, String> query = parseQuery(chain.request().g().p());
        c0 resp = interceptByPath(chain, path, query);
        if (resp != null) {
            return resp;
        }

        return chain.a(chain.request());
    }

    public final c0 interceptByPath(u.a_2 chain, String path, Map<String, String> query) {
        return null;
    }
}
