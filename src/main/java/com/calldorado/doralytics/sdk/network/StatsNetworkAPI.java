package com.calldorado.doralytics.sdk.network;

import bf.i_2;
import bf.o_2;

import ze.b_2;

import stats.StatsEventBody;

public interface StatsNetworkAPI {

    /**
     * Response type is Void, so callers learn only the outcome.
     */
    @o_2("/v1/stats")
    b_2<Void> sendEvent(@i_2("x-api-key") String clientId,
                        @bf.a_2 StatsEventBody statsEventBody);
}
