/*
 * Builds a single Retrofit proxy for the configuration API the first time the enum constant is
 * used, converting bodies with Gson.
 */
package com.calldorado.doralytics.sdk.network;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum ConfigNetworkClient {

    INSTANCE;

    public final ConfigNetworkAPI configNetworkAPI;

    ConfigNetworkClient() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The analytics.baseUrl system property points both clients at another server.
        retrofitBuilder.baseUrl(System.getProperty("analytics.baseUrl", "https://config-api.sdk.example"));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        // The base URL is read only here, so a property set after first use has no effect.
        configNetworkAPI = retrofitBuilder.build().create(ConfigNetworkAPI.class);
    }
}
