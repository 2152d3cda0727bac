/*
 * Retrofit declaration that fetches ServersConfig with a GET to a full URL given per call, adding
 * the map entries as query parameters.
 */
package com.telnevio.weldefen.main.module.net.api.config;

import com.telnevio.weldefen.main.data.serverinfo.ServersConfig;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ServerConfigService {

    @GET
    Call<ServersConfig> fetchServerConfig(@Url String url, @QueryMap Map<String, String> params);

}
