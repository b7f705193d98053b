/*
 * Declares the single call that posts a stats event with the client id as x-api-key and expects no
 * response body.
 */
package com.calldorado.doralytics.sdk.network;

import app.stats.StatsEventBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface StatsNetworkAPI {

    @POST("/v1/stats")
    Call<Void> sendEvent(@Header("x-api-key") String clientId,
                        @Body StatsEventBody statsEventBody);
}
