/*
 * Fetches subcategory and resource lists from the remote API with Retrofit, caches each list as
 * Gson JSON in the "Data Holder" preferences, and throttles repeat fetches per name. The throttle
 * lives in a separate preferences file named after the category or subcategory: isAllowRequest
 * reads it before a call, and requestSuccess writes the next allowed hour after a successful
 * response. callUrl reuses that throttle for fire-and-forget statistics requests. The remaining
 * helpers check connectivity, read a stored network quality flag and probe a URL with a HEAD
 * request.
 */
package com.gardera.picsland.api.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.gardera.picsland.R;
import com.gardera.picsland.api.ApiClient;
import com.gardera.picsland.api.modeles.ApiListsItem;
import com.gardera.picsland.api.modeles.RsResourcesItem;
import com.gardera.picsland.api.modeles.RsSubCategoriesItem;
import com.gardera.picsland.api.services.ApiCall;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiController {
    static {
        // Runs once, when the class is first used; getApiKey is bound to this library, so without
        // it the class fails to initialize before any request is built.
        System.loadLibrary("keys");
    }

    /**
     * Implemented in the native library; the result is sent as the key path segment of every keyed
     * endpoint in ApiCall.
     */
    public static native String getApiKey();

    /**
     * Returns at once; the cache and the throttle are written only later, in onResponse. The
     * cached JSON goes under categoryName plus " SubCategories", and the throttle file is named
     * categoryName itself.
     */
    public static void jsonSubCategories(final Context mContext, final String categoryName) {
        Call<ApiListsItem> call = ApiClient.getApiClient(
                mContext.getString(R.string.base_url))
                .create(ApiCall.class)
                .getSubCategory(getApiKey(),
                        categoryName);
        call.enqueue(new Callback<ApiListsItem>() {
            @Override
            public void onResponse(Call<ApiListsItem> call
                    , Response<ApiListsItem> response) {
                // An error status has no body: nothing is cached and the throttle is left as is.
                if (!response.isSuccessful()) {
                    return;
                }
                ArrayList<RsSubCategoriesItem> rsSubCategoriesItems = response.body()
                        .getSubcategories();
                SharedPreferences sp = mContext.getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                Gson gson = new Gson();
                String json = gson.toJson(rsSubCategoriesItems);
                editor.putString(categoryName + " SubCategories", json);
                // commit writes synchronously, so the cache is on disk before the throttle is
                // advanced.
                editor.commit();

                // Adds 168 hours, so isAllowRequest for this category fails until that same hour
                // seven days later.
                requestSuccess(mContext, categoryName, 168);

            }

            @Override
            public void onFailure(Call<ApiListsItem> call, Throwable t) {
                // A network or parsing failure only logs; the throttle is unchanged, so the next
                // check allows a retry.
                Log.d("apiController", "failed api response = " + t + " " + call.request());
            }
        });
    }

    /**
     * Follows the same flow as jsonSubCategories, but the request uses the numeric id while the
     * cache and throttle use the name; the cache key is subcategoryName plus " Resources".
     */
    public static void jsonResources(final Context mContext, final String subcategoryName
            , int subcategoryId) {
        Call<ApiListsItem> call = ApiClient.getApiClient(
                mContext.getString(R.string.base_url))
                .create(ApiCall.class)
                .getResources(getApiKey(),
                        subcategoryId);
        call.enqueue(new Callback<ApiListsItem>() {
            @Override
            public void onResponse(Call<ApiListsItem> call
                    , Response<ApiListsItem> response) {
                Log.d("apiController", "Resource api response = " + response.toString()
                        + " ");

                // Any status outside 2xx skips caching and leaves the throttle untouched, so the
                // next isAllowRequest for this name still passes.
                if (response.isSuccessful()) {
                    ArrayList<RsResourcesItem> rsResourcesItems = response.body().getResources();
                    SharedPreferences sp = mContext.getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(rsResourcesItems);
                    editor.putString(subcategoryName + " Resources", json);
                    editor.commit();

                    requestSuccess(mContext, subcategoryName, 168);
                }
            }

            @Override
            public void onFailure(Call<ApiListsItem> call, Throwable t) {
                Log.d("apiController", "failed api response = " + t + " " + call.request());
            }
        });
    }

    /**
     * Sends a GET to url, which Retrofit resolves against the base URL when relative or uses as is
     * when absolute; the body is ignored. Any response, including an error status, advances
     * spName's throttle by amount hours. An amount of zero or less records nothing, and failures
     * are dropped silently.
     */
    public static void callUrl(final Context mContext, String url, final String spName
            , final int amount) {
        Call<ResponseBody> call = ApiClient.getApiClient(
                mContext.getString(R.string.base_url))
                .create(ApiCall.class)
                .addToStatistics(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (amount > 0) {
                    requestSuccess(mContext, spName, amount);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Reports online only when the mobile or the Wi-Fi network is CONNECTED; other network types
     * are not checked, and any exception yields false.
     */
    public static boolean isNetworkOnline(Context con) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    con.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns the stored "networkQuality" value, or "GOOD" when none was saved; this class never
     * writes it.
     */
    public static String getNetworkQuality(Context con) {
        SharedPreferences sp = con.getSharedPreferences("Data Holder", Context.MODE_PRIVATE);
        return sp.getString("networkQuality", "GOOD");
    }

    /**
     * Checks the throttle for one name in the preferences file named spName. The first call ever
     * only clears firstTime and returns true. Later calls return true while no additionalTime is
     * stored, that is, until a request for the name succeeds. After that, the check passes from
     * the stored hour on: with a stored hour H it fails before H and passes at H or later. A
     * stored value that cannot be parsed returns false.
     */
    public static boolean isAllowRequest(Context con, String spName) {
        SharedPreferences sp = con.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH");
        String currentDateNTime = sdf.format(cal.getTime());

        boolean firstTime = sp.getBoolean("firstTime", true);
        Log.d("appController", "firstTime " + firstTime + " " + spName);
        if (firstTime) {
            editor.putBoolean("firstTime", false);
            editor.commit();
            return true;
        } else {
            String additionalTime = sp.getString("additionalTime", null);
            if (additionalTime != null) {
                try {
                    // Parsing the formatted current time drops minutes and seconds, so both Dates
                    // are whole hours and equals can match.
                    Date currentDate = sdf.parse(currentDateNTime);
                    Date storedDate = sdf.parse(additionalTime);
                    if (storedDate != null) {
                        if (currentDate.equals(storedDate)) {
                            return true;
                        } else {
                            return currentDate.after(storedDate);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                return true;
            }
            return false;
        }
    }

    /**
     * Stores now plus the given hours, cut to the hour, as additionalTime in spName's file. For
     * example, 168 at minute 40 of hour H stores hour H+168, and isAllowRequest accepts it from
     * that hour on.
     */
    public static void requestSuccess(Context con, String spName, int hoursNeededToCheckAgain) {
        SharedPreferences sp = con.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, hoursNeededToCheckAgain);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH");

        editor.putString("additionalTime", sdf.format(cal.getTime()));
        editor.commit();
    }

    /**
     * Makes a blocking HEAD request, so it must run off the main thread, where Android rejects
     * network I/O. Returns true only for status 200; redirects are not followed and count as
     * false, as does any exception. setFollowRedirects is a JVM-wide static setting and stays off
     * for every later HttpURLConnection.
     */
    public static boolean checkUrl(String url) {
        try {
            HttpURLConnection.setFollowRedirects(false);
            HttpURLConnection con =
                    (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("HEAD");
            int responseCode = con.getResponseCode();
            Log.d("", "ResponseCode " + responseCode + " " + 200);
            return responseCode == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
