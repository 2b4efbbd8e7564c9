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
import com.farm.app.core.net.http.logging.HttpLogger;
import net.landevex.query.QueryParamInterceptor;

import c.i.a.f_2;
import c.i.a.h_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvovia.normetec.NormeTecApplication;

import e.x;

import h.s;

import java.util.concurrent.TimeUnit;

public final class ApiClients {

    // An extra interceptor to add some necessary header
    public static x createHttpClient() {

        h_2.b_2 loggerBuilder = h_2.a();
        loggerBuilder.a("HttpLog");
        loggerBuilder.a(1);
        loggerBuilder.a(true);
        h_2 httpLogger = loggerBuilder.a();

        f_2.a(new c.i.a.a_2(httpLogger) {
            @Override
            public boolean a(int priority, @Nullable String tag) {
                // log level control
                return NormeTecApplication.isPlaceHolder;
            }
        });
        e.i0.a_2.b_2 logger = message -> f_2.a(message);

        HttpLogger httpLogger1 = new HttpLogger(logger);
        httpLogger1.setLevel(e.i0.a_2.a_3.BODY);

        x.b_2 builder = new x.b_2()
            .a(new HeaderInterceptor())
            .a(15, TimeUnit.SECONDS);
        if (NormeTecApplication.isPlaceHolder) {
            builder
                .b(httpLogger1)
                .a(new QueryParamInterceptor());
        }
        return builder.a();
    }

    public static s createDefaultRetrofit() {
        return new s.b_2()
            .a(ApiConfig.baseUrl)
            .a(CallableAdapterFactory.getInstance())
            .a(CacheCallAdapterFactory.getInstance())
            .a(new AnnotationConverterFactory())
            .a(DecryptConverterFactory.create())
            .a(createHttpClient())
            .a();
    }

    public static s createPlainRetrofit() {
        h_2.b_2 loggerBuilder = h_2.a();
        loggerBuilder.a("HttpLog");
        loggerBuilder.a(1);
        loggerBuilder.a(true);
        h_2 httpLogger = loggerBuilder.a();
        f_2.a(new c.i.a.a_2(httpLogger) {
            @Override
            public boolean a(int priority, @Nullable String tag) {
                // log level control
                return false;
            }
        });

        x.b_2 builder = new x.b_2()
            .a(15, TimeUnit.SECONDS);


        x httpClient = builder.a();


        s.b_2 retrofitBuilder = new s.b_2()
            .a(ApiConfig.esOfficialUrl)
            .a(CallableAdapterFactory.getInstance())
            .a(EsConverterFactory.create())
            .a(httpClient);

        return retrofitBuilder.a();
    }

    public static s createCollectorRetrofit() {
        Gson gson = new GsonBuilder()
            .create();

        return new s.b_2()
            .a("http://stats.example/")
            .a(SimpleAdapterFactory.getInstance())
            .a(new AnnotationConverterFactory())
            .a(h.x.a.a_2.a(gson))
            .a(createHttpClient())
            .a();
    }

    public static s createBasilRetrofit() {
        Gson gson = new GsonBuilder()
            .create();

        return new s.b_2()
            .a("https://service.example/")
            .a(CallableAdapterFactory.getInstance())
            .a(CacheCallAdapterFactory.getInstance())
            .a(new AnnotationConverterFactory())
            .a(h.x.a.a_2.a(gson))
            .a(createHttpClient())
            .a();
    }

    public static x createSimpleHttpClient() {
        h_2.b_2 loggerBuilder = h_2.a();
        loggerBuilder.a("HttpLog");
        loggerBuilder.a(1);
        loggerBuilder.a(true);
        h_2 httpLogger = loggerBuilder.a();

        f_2.a(new c.i.a.a_2(httpLogger) {
            @Override
            public boolean a(int priority, @Nullable String tag) {
                // log level control
                return NormeTecApplication.isPlaceHolder;
            }
        });

        x.b_2 builder = new x.b_2()
            .a(15, TimeUnit.SECONDS);
        return builder.a();
    }

    public static s createRetrofitFromConfig() {
        final String esUrl = d.a.g.c.a_2.a(ApiConfig.baseUrl, new String[]{});

        return new s.b_2()
            .a(esUrl)
            .a(CallableAdapterFactory.getInstance())
            .a(CacheCallAdapterFactory.getInstance())
            .a(new AnnotationConverterFactory())
            .a(LogConverterFactory.create())
            .a(createSimpleHttpClient())
            .a();
    }
}
