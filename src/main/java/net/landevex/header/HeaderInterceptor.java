/*
 * Application interceptor that rebuilds every outgoing request's header set. buildHeaders starts
 * from fixed platform, version and flavor headers plus config-dependent ones, then lays the
 * request's own headers over them, and intercept swaps the result in before passing the request
 * on.
 */
package net.landevex.header;

import android.util.Log;

import ad.strategy.AdStrategy;
import app.game.api.ApiManager;
import app.pet.config.RemoteConfig;

import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加一些通用的http header
 */
public final class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        Map<String, String> headers = buildHeaders(request.headers());
        // The user token and no-ads flag headers have hidden ("") names, which OkHttp refuses:
        // they are not sent.
        headers.remove("");
        // Headers.of replaces the whole header set, so anything not in the map, such as a second
        // value of a repeated header, is dropped.
        builder.headers(Headers.of(headers));
        return chain.proceed(builder.build());
    }

    public final Map<String, String> buildHeaders(Headers inputHeaders) {
        NormeTecApplication application = (NormeTecApplication) HSApplication.instance;
        // Runs on every request that passes through this interceptor, as a side effect of building
        // headers.
        application.updateLoginDayCount();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Platform", "Android");
        headers.put("X-Version-Code", String.valueOf(NormeTecApplication.versionCode));
        headers.put("", ApiManager.getInstance().getUserToken());
        String noAdsFlag = AdStrategy.getInstance().isLowStrategy() ? "1" : "0";
        // A withdraw limit of 6 overrides either ad-strategy value with "12".
        if (RemoteConfig.getWithdrawLimit() == 6) {
            noAdsFlag = "12";
        }
        headers.put("", noAdsFlag);
        int formattedVersion = RemoteConfig.getFormattedConfigName();
        Log.e("X-Config-Version", Integer.toString(formattedVersion));
        // A value of -1 leaves X-Config-Version out.
        if (formattedVersion != -1) {
            Log.e("X-Config-Version", Integer.toString(formattedVersion));
            headers.put("X-Config-Version", Integer.toString(formattedVersion));
        }
        headers.put("X-Flavor", "apollo02");

        // Copied last, so a header the caller set wins over a default with the same exact,
        // case-sensitive name; inputHeaders.get keeps only the last value of a repeated name.
        for(String s:inputHeaders.names()) {
            String valueStr = inputHeaders.get(s);
            headers.put(s, valueStr);
        }
        return headers;
    }
}
