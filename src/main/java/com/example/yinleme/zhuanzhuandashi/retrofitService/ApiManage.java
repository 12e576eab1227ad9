package com.example.yinleme.zhuanzhuandashi.retrofitService;

import android.text.TextUtils;

import com.example.yinleme.zhuanzhuandashi.App;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the MyApi service. The server address is the setting "api.base.url" (a system property),
 * MyApi.BASE_URL when it is not set; the service is rebuilt when the setting changes.
 */
public class ApiManage {
    private static MyApi api;
    private static String apiBaseUrl;

    public static synchronized MyApi getApi() {
        String baseUrl = System.getProperty("api.base.url", MyApi.BASE_URL);
        if (api == null || !baseUrl.equals(apiBaseUrl)) {
            OkHttpClient client = App.getApp() != null ? App.getApp().getOkhttp() : null;
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        // The signed-in user's token goes with every call, also those whose
                        // fields name none (bindPhone, getOrderList).
                        .addInterceptor(chain -> {
                            Request request = chain.request();
                            String token = App.getApp() == null ? "" : App.getApp().getToken();
                            return chain.proceed(TextUtils.isEmpty(token) ? request
                                    : request.newBuilder().header("token", token).build());
                        })
                        .build();
            }
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(MyApi.class);
            apiBaseUrl = baseUrl;
        }
        return api;
    }
}
