/*
 * Builds the app's Retrofit and OkHttp clients. createHttpClient adds common headers and, when
 * HTTP logging is on, body logging and query inspection; the default, collector and Basil
 * Retrofits each get a fresh one, while the plain and config-based ones use clients without these
 * interceptors. Each Retrofit registers call adapter and converter factories in the order Retrofit
 * will try them, and the logging setup registers a Logger adapter globally each time it runs.
 */
package net.rentarex;

import android.support.annotation.Nullable;

import app.game.api.ApiConfig;
import net.dralafen.CacheCallAdapterFactory;
import app.net.callable.CallableAdapterFactory;
import app.net.callable.SimpleAdapterFactory;
import app.net.codec.DecryptConverterFactory;
import app.net.codec.EsConverterFactory;
import app.net.codec.LogConverterFactory;
import net.synovel.AnnotationConverterFactory;
import net.landevex.header.HeaderInterceptor;
import okhttp3.logging.HttpLoggingInterceptor;
import net.landevex.query.QueryParamInterceptor;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvovia.normetec.NormeTecApplication;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public final class ApiClients {

    // An extra interceptor to add some necessary header
    public static OkHttpClient createHttpClient() {

        // Pretty log format: tag HttpLog, one stack frame and the thread name per entry.
        PrettyFormatStrategy.Builder loggerBuilder = PrettyFormatStrategy.newBuilder();
        loggerBuilder.tag("HttpLog");
        loggerBuilder.methodCount(1);
        loggerBuilder.showThreadInfo(true);
        PrettyFormatStrategy formatStrategy = loggerBuilder.build();

        // The adapter goes into Logger's global list and checks isHttpLogEnabled on every message,
        // so toggling the flag takes effect without rebuilding the client.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                // log level control
                return NormeTecApplication.isHttpLogEnabled;
            }
        });
        HttpLoggingInterceptor.Logger logger = message -> Logger.d(message);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logger);
        // BODY level logs request and response headers and full bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // HeaderInterceptor is added on every client from this method, so every request gets the
        // common headers.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .addInterceptor(new HeaderInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS);
        if (NormeTecApplication.isHttpLogEnabled) {
            // As a network interceptor, the logger sees the headers actually sent, including those
            // HeaderInterceptor set. The flag is read once here, so a client built with it off
            // never gains these interceptors.
            builder
                .addNetworkInterceptor(loggingInterceptor)
                .addInterceptor(new QueryParamInterceptor());
        }
        return builder.build();
    }

    /**
     * Call adapters are tried in order: CacheCallAdapterFactory sees a return type only if
     * CallableAdapterFactory declines it, and accepts only ExecutorCallAdapter.
     * AnnotationConverterFactory returns null, leaving bodies to DecryptConverterFactory.
     */
    public static Retrofit createDefaultRetrofit() {
        return new Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl)
            .addCallAdapterFactory(CallableAdapterFactory.getInstance())
            .addCallAdapterFactory(CacheCallAdapterFactory.getInstance())
            .addConverterFactory(new AnnotationConverterFactory())
            .addConverterFactory(DecryptConverterFactory.create())
            .client(createHttpClient())
            .build();
    }

    public static Retrofit createPlainRetrofit() {
        // This adapter is never loggable, so registering it adds no output.
        PrettyFormatStrategy.Builder loggerBuilder = PrettyFormatStrategy.newBuilder();
        loggerBuilder.tag("HttpLog");
        loggerBuilder.methodCount(1);
        loggerBuilder.showThreadInfo(true);
        PrettyFormatStrategy formatStrategy = loggerBuilder.build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                // log level control
                return false;
            }
        });

        // No header or logging interceptors: requests to esOfficialUrl go out as built and are
        // decoded by EsConverterFactory.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS);


        OkHttpClient httpClient = builder.build();


        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(ApiConfig.esOfficialUrl)
            .addCallAdapterFactory(CallableAdapterFactory.getInstance())
            .addConverterFactory(EsConverterFactory.create())
            .client(httpClient);

        return retrofitBuilder.build();
    }

    public static Retrofit createCollectorRetrofit() {
        // A default Gson, with no custom adapters or naming policy.
        Gson gson = new GsonBuilder()
            .create();

        // SimpleAdapterFactory is the only call adapter registered here, so ExecutorCallAdapter
        // return types are not handled by this instance.
        return new Retrofit.Builder()
            .baseUrl("http://stats.example/")
            .addCallAdapterFactory(SimpleAdapterFactory.getInstance())
            .addConverterFactory(new AnnotationConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(createHttpClient())
            .build();
    }

    public static Retrofit createBasilRetrofit() {
        Gson gson = new GsonBuilder()
            .create();

        // Same factory order as createDefaultRetrofit, but responses are parsed as JSON by Gson
        // instead of decrypted.
        return new Retrofit.Builder()
            .baseUrl("https://service.example/")
            .addCallAdapterFactory(CallableAdapterFactory.getInstance())
            .addCallAdapterFactory(CacheCallAdapterFactory.getInstance())
            .addConverterFactory(new AnnotationConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(createHttpClient())
            .build();
    }

    public static OkHttpClient createSimpleHttpClient() {
        PrettyFormatStrategy.Builder loggerBuilder = PrettyFormatStrategy.newBuilder();
        loggerBuilder.tag("HttpLog");
        loggerBuilder.methodCount(1);
        loggerBuilder.showThreadInfo(true);
        PrettyFormatStrategy formatStrategy = loggerBuilder.build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                // log level control
                return NormeTecApplication.isHttpLogEnabled;
            }
        });

        // Only a 15-second connect timeout; unlike createHttpClient, no headers are added and no
        // interceptor logs traffic.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS);
        return builder.build();
    }

    public static Retrofit createRetrofitFromConfig() {
        // Same base URL and call adapters as the default Retrofit, but on the bare client, so
        // these requests lack the common headers, and LogConverterFactory replaces decryption.
        return new Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl)
            .addCallAdapterFactory(CallableAdapterFactory.getInstance())
            .addCallAdapterFactory(CacheCallAdapterFactory.getInstance())
            .addConverterFactory(new AnnotationConverterFactory())
            .addConverterFactory(LogConverterFactory.create())
            .client(createSimpleHttpClient())
            .build();
    }
}
