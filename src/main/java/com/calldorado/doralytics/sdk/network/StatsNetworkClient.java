/*
 * Builds a single Retrofit proxy for the stats API on first use of the enum constant, converting
 * bodies with Gson.
 */
package com.calldorado.doralytics.sdk.network;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum StatsNetworkClient {

    INSTANCE;

    public final StatsNetworkAPI statsNetworkAPI;

    StatsNetworkClient() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        // The analytics.baseUrl system property points both clients at another server.
        retrofitBuilder.baseUrl(System.getProperty("analytics.baseUrl", "https://api.sdk.example"));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        // Without the property, this client defaults to a different host from the config client.
        // The property is read once, when the constant is first used.
        statsNetworkAPI = retrofitBuilder.build().create(StatsNetworkAPI.class);
    }
}
