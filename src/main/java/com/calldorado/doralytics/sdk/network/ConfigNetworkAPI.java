package com.calldorado.doralytics.sdk.network;

import bf.f_2;
import bf.i_2;
import bf.n_2;
import bf.o_2;
import bf.s_2;
import bf.t_2;

import ze.b_2;

import requests.ClientCreateBody;
import requests.ClientPatchBody;
import responses.ConfigResponse;
import responses.ClientResponse;

public interface ConfigNetworkAPI {

    /**
     * The x-api-key value is clientId, path fills {CLIENT_KEY}, and currentkey and appkey take
     * currentKey and appKeyNumber.
     */
    @f_2("/config/{CLIENT_KEY}")
    b_2<ConfigResponse> getLatestConfig(@i_2("x-api-key") String clientId,
                                        @s_2("CLIENT_KEY") String path,
                                        @t_2("currentkey") String currentKey,
                                        @t_2("appkey") String appKeyNumber);

    @o_2("/client")
    b_2<Void> postNewClient(@i_2("x-api-key") String clientId,
                            @bf.a_2 ClientCreateBody clientCreateBody);

    /**
     * Uses the same /client path as postNewClient, but unlike it returns a ClientResponse rather
     * than Void.
     */
    @n_2("/client")
    b_2<ClientResponse> patchClient(@i_2("x-api-key") String clientId,
                                    @bf.a_2 ClientPatchBody clientPatchBody);
}
