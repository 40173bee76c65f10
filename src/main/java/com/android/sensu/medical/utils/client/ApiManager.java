/*
 * Builds one Retrofit instance when the class loads and shares it across the app. It uses the
 * Scalars and Gson converters, the RxJava call adapter, and an OkHttp client with BASIC logging,
 * OkHttpInterceptor, and 3-minute connect, read and write timeouts. Each call to getApiService or
 * create returns a service proxy made from that shared instance.
 */
package com.android.sensu.medical.utils.client;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiManager {

    private static Retrofit sRetrofit = new Retrofit.Builder()
            .baseUrl(IConstants.host("https://api.medical.example/"))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(new OkHttpClient().newBuilder().addInterceptor(new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .addInterceptor(new OkHttpInterceptor())
                    .connectTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .writeTimeout(3, TimeUnit.MINUTES)
                    .build())
            .build();

    public static ApiService getApiService() {
        // Each call creates a new proxy, so callers may keep the returned instance.
        return sRetrofit.create(ApiService.class);
    }

    public static <T> T create(final Class<T> service) {
        return sRetrofit.create(service);
    }
}
