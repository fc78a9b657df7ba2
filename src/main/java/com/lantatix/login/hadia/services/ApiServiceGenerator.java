/*
 * Builds Retrofit service objects that call the backend under API_URL and decode JSON with Gson.
 * An OkHttp interceptor adds an Authorization header to every request, reading the token from
 * Localstorage each time a request is sent rather than once when the service is created.
 */
package com.lantatix.login.hadia.services;

import android.content.Context;

import com.lantatix.login.hadia.util.Localstorage;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceGenerator {
    public static final String BASE_URL = "https://www.portal.example/";
    public static final String API_URL = BASE_URL + "api/";
    private Context context;

    public ApiServiceGenerator(Context context) {
        this.context = context;
    }

    public <S> S createService(Class<S> serviceClass) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // The header value is "Bearer " plus the stored token. A token saved after createService
        // returns is still used by that service.
        httpClient.addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "Bearer "
                                + new Localstorage(context).getString("token"))
                        .build()));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_URL)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
