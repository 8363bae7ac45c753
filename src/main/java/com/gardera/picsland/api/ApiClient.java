package com.gardera.picsland.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the content server. The base URL must end in "/". One client is
 * kept and built again only when another base URL is asked for.
 */
public class ApiClient {

    private static Retrofit retrofit = null;

    public static Retrofit getApiClient(String baseUrl) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Gson reads the JSON into ApiListsItem and its item classes.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
