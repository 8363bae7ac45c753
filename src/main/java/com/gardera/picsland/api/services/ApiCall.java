/*
 * Retrofit endpoint definitions. Relative paths resolve against the base URL passed to ApiClient,
 * and the API key travels as a path segment. addToStatistics takes a full or relative URL at call
 * time and returns the raw body unparsed.
 */
package com.gardera.picsland.api.services;

import com.gardera.picsland.api.modeles.ApiListsItem;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiCall {

    @GET("api/resources/{key}/{subcategory}")
    Call<ApiListsItem> getResources(@Path("key") String apiKey,
                                    @Path("subcategory") int mSubCategory
    );

    @GET("api/subcategories/{key}/{category}")
    Call<ApiListsItem> getSubCategory(@Path("key") String apiKey,
                                      @Path("category") String mCategory
    );

    @GET("api/applications/{key}")
    Call<ApiListsItem> getMyApplications(@Path("key") String apiKey
    );

    @GET
    Call<ResponseBody> addToStatistics(@Url String callUrl);
}
