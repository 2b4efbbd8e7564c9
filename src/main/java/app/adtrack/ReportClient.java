/*
 * Wraps one shared OkHttpClient used to fire tracking requests asynchronously. The client has a
 * 10-second read timeout and an interceptor that replaces the User-Agent header of every outgoing
 * request with the SDK's user agent after AdUtils converts it. get and post build the same request
 * and report the outcome only through the supplied OkHttp Callback.
 */
package app.adtrack;

import android.support.annotation.NonNull;

import com.ad.adcaffe.adview.utils.AdUtils;
import com.ad.adcaffe.network.AdCaffeManager;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ReportClient {

    public OkHttpClient mOkHttpClient;

    /**
     * Initialization-on-demand holder: the JVM creates mReportClient on first access to Holder,
     * and class loading ensures it is built once without explicit locking.
     */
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
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(10000L, TimeUnit.MILLISECONDS);
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            @NonNull
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                // Removing the header first ensures only one User-Agent header is sent.
                requestBuilder.removeHeader("User-Agent");
                String mUserAgent = "";
                try {
                    // If the conversion throws, the header is sent with an empty value instead of
                    // failing the request.
                    mUserAgent = AdUtils.convertAllChineseCharToUTF8(AdCaffeManager.mUserAgent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestBuilder.addHeader("User-Agent",mUserAgent);
                return chain.proceed(requestBuilder.build());
            }
        });
        mOkHttpClient = clientBuilder.build();
    }

    public void get(@NonNull String url,@NonNull final Callback callback){
        Request.Builder requestBuilder = new Request.Builder().url(url);
        Request request = requestBuilder.build();
        // enqueue returns at once. The callback runs later on an OkHttp worker thread, so it must
        // not touch UI directly.
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    public void post(@NonNull String url,@NonNull final Callback callback){
        // Same as get, except the builder's get() call is applied before building.
        Request.Builder requestBuilder = new Request.Builder().url(url).get();
        Request request = requestBuilder.build();
        mOkHttpClient.newCall(request).enqueue(callback);
    }
}
