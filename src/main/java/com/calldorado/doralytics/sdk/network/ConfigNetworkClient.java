package com.calldorado.doralytics.sdk.network;

import fa.h_2;

import ze.c0_2;

public enum ConfigNetworkClient {

    INSTANCE;

    public final ConfigNetworkAPI configNetworkAPI;

    /**
     * Built once, when the enum class initialises; config calls use a different base URL than
     * stats.
     */
    ConfigNetworkClient() {
        c0_2.b_2 retrofitBuilder = new c0_2.b_2();
        retrofitBuilder.a("https://config-api.sdk.example");
        retrofitBuilder.d.add(new af.a_2(new h_2()));
        configNetworkAPI = retrofitBuilder.b().b(ConfigNetworkAPI.class);
    }
}
