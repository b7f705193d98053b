package com.calldorado.doralytics.sdk.network;

import fa.h_2;

import ze.c0_2;

public enum StatsNetworkClient {

    INSTANCE;

    public final StatsNetworkAPI statsNetworkAPI;

    /**
     * Built once, when the enum class initialises; stats calls use their own base URL, separate
     * from config.
     */
    StatsNetworkClient() {
        c0_2.b_2 retrofitBuilder = new c0_2.b_2();
        retrofitBuilder.a("https://api.sdk.example");
        retrofitBuilder.d.add(new af.a_2(new h_2()));
        statsNetworkAPI = retrofitBuilder.b().b(StatsNetworkAPI.class);
    }
}
