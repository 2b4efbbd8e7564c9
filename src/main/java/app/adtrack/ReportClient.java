package app.adtrack;

import android.support.annotation.NonNull;

import com.ad.adcaffe.adview.utils.AdUtils;
import com.ad.adcaffe.network.AdCaffeManager;

import e.a0;
import e.c0;
import e.f_2;
import e.u;
import e.x;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Holds one shared HTTP client so every tracking request reuses the same connection pool and the
 * same User-Agent rule.
 */
public class ReportClient {

    public x mOkHttpClient;

    public static class Holder {
        public static final ReportClient mReportClient = new ReportClient();

        public static ReportClient getInstance() {
            return mReportClient;
        }
    }

    public static ReportClient getInstance() {
        return ReportClient.Holder.getInstance();
    }

    public ReportClient() {
        x.b_2 clientBuilder = new x.b_2();
        clientBuilder.b(10000L, TimeUnit.MILLISECONDS);
        // Rewrites the User-Agent on every outgoing request. The old header is removed first so
        // the new one replaces it instead of being added beside it.
        clientBuilder.a(new u() {
            @Override
            @NonNull
            public c0 a(u.a_2 chain) throws IOException {
                a0.a_2 requestBuilder = chain.request().f();
                requestBuilder.a("User-Agent");
                String mUserAgent = "";
                // If converting the agent fails, the header is sent with an empty value rather
                // than dropping the request.
                try {
                    mUserAgent = AdUtils.convertAllChineseCharToUTF8(AdCaffeManager.mUserAgent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestBuilder.a("User-Agent",mUserAgent);
                return chain.a(requestBuilder.a());
            }
        });
        mOkHttpClient = clientBuilder.a();
    }

    public void get(@NonNull String url,@NonNull final f_2 callback){
        // Builds a plain GET request. The callback runs asynchronously off the calling thread.
        a0.a_2 requestBuilder = new a0.a_2().b(url);
        a0 request = requestBuilder.a();
        mOkHttpClient.a(request).a(callback);
    }

    public void post(@NonNull String url,@NonNull final f_2 callback){
        // Same as get, except the builder's b() call is applied before building.
        a0.a_2 requestBuilder = new a0.a_2().b(url).b();
        a0 request = requestBuilder.a();
        mOkHttpClient.a(request).a(callback);
    }
}
