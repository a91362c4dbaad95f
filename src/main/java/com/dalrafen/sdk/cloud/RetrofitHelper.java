/*
 * Builds one shared Retrofit client on first use and creates service proxies from it. The first
 * getInstance call fixes the base URL, falling back to DEFAULT_BASEURL when the argument is null
 * or empty, and reads LogUtils.isDebug to decide whether full request and response bodies are
 * logged. Later calls return that same client whatever URL they pass.
 */
package com.dalrafen.sdk.cloud;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalrafen.sdk.util.LogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitHelper<T>{

    private Retrofit retrofit;

    private static final String DEFAULT_BASEURL = "https://api.iotcloud.example/";

    private RetrofitHelper(String url) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                //打印拦截器，debug模式才打印
                .addInterceptor(new HttpLoggingInterceptor().setLevel(LogUtils.isDebug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .build();
        retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(TextUtils.isEmpty(url) ? DEFAULT_BASEURL : url)
                .client(okHttpClient)
                .build();
    }
    private static RetrofitHelper retrofitHelper;

    public static RetrofitHelper getInstance(@Nullable String baseUrl) {
        if (retrofitHelper == null) {
            synchronized (RetrofitHelper.class) {
                if (retrofitHelper == null) {
                    retrofitHelper = new RetrofitHelper(baseUrl);

                }
            }

        }
        return retrofitHelper;
    }


    /**
     * Every interface created here shares the same OkHttp client, timeouts and converters.
     */
    public <T> T getRetrofitService(Class<T> t) {
        return  retrofit.create(t);
    }
    public RetrofitService getRetrofitService() {
        return retrofit.create(RetrofitService.class);
    }
}
