/*
 * Declares the Retrofit calls for the configuration service: fetching the latest config,
 * registering a new client and patching an existing one. Each call sends the client id in the
 * x-api-key header.
 */
package com.calldorado.doralytics.sdk.network;

import app.client.ClientCreateBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import requests.ClientPatchBody;
import responses.ConfigResponse;
import responses.ClientResponse;

public interface ConfigNetworkAPI {

    /**
     * The path argument replaces CLIENT_KEY, and currentKey and appKeyNumber become query
     * parameters. Retrofit omits a query parameter whose value is null.
     */
    @GET("/config/{CLIENT_KEY}")
    Call<ConfigResponse> getLatestConfig(@Header("x-api-key") String clientId,
                                        @Path("CLIENT_KEY") String path,
                                        @Query("currentkey") String currentKey,
                                        @Query("appkey") String appKeyNumber);

    @POST("/client")
    Call<Void> postNewClient(@Header("x-api-key") String clientId,
                            @Body ClientCreateBody clientCreateBody);

    @PATCH("/client")
    Call<ClientResponse> patchClient(@Header("x-api-key") String clientId,
                                    @Body ClientPatchBody clientPatchBody);
}
