package net.landevex.header;

import android.util.Log;

import ad.strategy.AdStrategy;
import app.game.api.ApiManager;
import com.farm.app.core.util.RemoteConfig;

import com.tormerio.app.framework.HSApplication;
import com.cyvovia.normetec.NormeTecApplication;

import e.a0;
import e.c0;
import e.s;
import e.u;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 添加一些通用的http header
 */
public final class HeaderInterceptor implements u {
    @Override
    public c0 a(u.a_2 chain) throws IOException {
        final a0 request = chain.request();
        a0.a_2 builder = request.f();
        builder.a(s.a(buildHeaders(request.c())));
        return chain.a(builder.a());
    }

    public final Map<String, String> buildHeaders(s inputHeaders) {
        NormeTecApplication application = (NormeTecApplication) HSApplication.j;
        application.updateLoginDayCount();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Platform", "Android");
        headers.put("X-Version-Code", String.valueOf(NormeTecApplication.currentVersionCode));
        headers.put("", ApiManager.getInstance().getUserToken());
        String noAdsFlag = AdStrategy.getInstance().isLowStrategy() ? "1" : "0";
        if (RemoteConfig.getWithdrawLimit() == 6) {
            noAdsFlag = "12";
        }
        headers.put("", noAdsFlag);
        int formattedVersion = RemoteConfig.getFormattedConfigName();
        Log.e("X-Config-Version", Integer.toString(formattedVersion));
        if (formattedVersion != -1) {
            Log.e("X-Config-Version", Integer.toString(formattedVersion));
            headers.put("X-Config-Version", Integer.toString(formattedVersion));
        }
        headers.put("X-Flavor", "apollo02");

        for(String s:inputHeaders.a()) {
            String valueStr = inputHeaders.a(s);
            headers.put(s, valueStr);
        }
        return headers;
    }
}
