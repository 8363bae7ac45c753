/*
 * Exercises ApiController's static calls against AppHost's stub server, or against an OkHttp
 * client swapped in for it, and reads the results back from SharedPreferences. A successful list
 * call stores the server's JSON under "<name> SubCategories" or "<name> Resources" in "Data
 * Holder". It also writes an additionalTime stamp into a preferences file named after the request,
 * and isAllowRequest reads that file to decide whether a new request may go. Stamps are compared
 * as text at hour precision, so every expected value is built with hoursFromNow.
 */
package com.gardera.picsland.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardera.picsland.AppHost;
import com.gardera.picsland.api.controllers.ApiController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content API (job 15): lists cached as JSON, the per-name throttle, the statistics calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiControllerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Mode 0 is Context.MODE_PRIVATE; each name is a separate preferences file.
     */
    private SharedPreferences sp(String name) {
        return mContext.getSharedPreferences(name, 0);
    }

    /**
     * Minutes are dropped, so the hour is the finest step; for example, 168 hours from 14:25 on
     * one day formats as hour 14 seven days later.
     */
    private static String hoursFromNow(int hours) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, hours);
        return new SimpleDateFormat("dd-MMM-yyyy HH").format(cal.getTime());
    }

    @Test
    public void listsAreCachedAsJsonAndStartAWeekLongWindow() throws Exception {
        AppHost.startServer();
        SharedPreferences data = sp("Data Holder");
        // No stamp exists yet for this name, so the first check passes.
        assertTrue(ApiController.isAllowRequest(mContext, "Stickers"));
        // Both calls return before their answers arrive, so the test waits until both keys are
        // cached.
        ApiController.jsonSubCategories(mContext, "Stickers");
        ApiController.jsonResources(mContext, "Emojis", 3);
        assertTrue(AppHost.idleUntil(() -> data.contains("Stickers SubCategories")
                && data.contains("Emojis Resources")));

        // The subcategory list is kept exactly as the server sent it, as a JSON array string.
        assertEquals("[{\"id\":3,\"name\":\"Emojis\",\"type\":\"Free\",\"cover\":\"images/covers/emojis.png\","
                        + "\"author\":\"PicsLand\",\"link\":\"https://example.com/picsland/emojis\"},"
                        + "{\"id\":4,\"name\":\"Basic Shapes\",\"type\":\"Free\",\"cover\":\"images/covers/basic_shapes.png\","
                        + "\"author\":\"PicsLand\",\"link\":\"https://example.com/picsland/basic-shapes\"}]",
                data.getString("Stickers SubCategories", null));
        assertEquals("[{\"id\":\"3001\",\"path\":\"images/resources/stickers/emojis/orange_circle.png\"},"
                        + "{\"id\":\"3002\",\"path\":\"images/resources/stickers/emojis/yellow_circle.png\"}]",
                data.getString("Emojis Resources", null));
        // 168 hours is a one-week window, written into files named after the tag and the
        // subcategory, not into "Data Holder".
        assertEquals(hoursFromNow(168), sp("Stickers").getString("additionalTime", null));
        assertEquals(hoursFromNow(168), sp("Emojis").getString("additionalTime", null));
        // Once a stamp an hour or more ahead is stored, the same name is refused.
        assertFalse(ApiController.isAllowRequest(mContext, "Stickers"));
    }

    /**
     * A server that answers both list requests with 404: nothing is cached and no window starts,
     * so the next request for either name is still allowed.
     */
    @Test
    public void anErrorStatusCachesNothingAndStartsNoWindow() throws Exception {
        // Every request gets a 404 with an empty body from this interceptor, without any network
        // traffic.
        OkHttpClient notFound = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("Not Found")
                .body(ResponseBody.create(null, new byte[0])).build()).build();
        // The swap is undone with null in the finally block, so that still happens when a wait
        // fails.
        AppHost.useApiClient(notFound);
        try {
            ApiController.jsonSubCategories(mContext, "Stickers");
            ApiController.jsonResources(mContext, "Emojis", 3);
            // No running calls means both requests have finished; idling the main looper then runs
            // any callback they posted before the preferences are read.
            assertTrue(AppHost.idleUntil(() -> notFound.dispatcher().runningCallsCount() == 0));
            shadowOf(getMainLooper()).idle();
        } finally {
            AppHost.useApiClient(null);
        }
        // A 404 caches no list and starts no window, so all three files stay empty.
        assertTrue(sp("Data Holder").getAll().isEmpty());
        assertTrue(sp("Stickers").getAll().isEmpty());
        assertTrue(sp("Emojis").getAll().isEmpty());
    }

    @Test
    public void statisticsCallStartsAWindowOnlyOnAResponseAndWithHours() throws Exception {
        AppHost.startServer();
        // Refused at once: a failure, so no window.
        ApiController.callUrl(mContext, "http://127.0.0.1:1/api", "Refused", 5);
        // Zero hours answers but starts no window.
        ApiController.callUrl(mContext, "api/applications/statics/x/1/false/false/true", "NoHours", 0);
        // Any answer counts, even a 404.
        ApiController.callUrl(mContext, "api/unknown", "Missing", 3);
        ApiController.callUrl(mContext, "api/applications/statics/x/1/true/false/false", "AppReach", 24);
        // The wait covers only the two calls that should write; the other two are checked once
        // these have landed.
        assertTrue(AppHost.idleUntil(() -> sp("AppReach").contains("additionalTime")
                && sp("Missing").contains("additionalTime")));

        assertEquals(hoursFromNow(24), sp("AppReach").getString("additionalTime", null));
        assertEquals(hoursFromNow(3), sp("Missing").getString("additionalTime", null));
        assertTrue(sp("NoHours").getAll().isEmpty());
        assertTrue(sp("Refused").getAll().isEmpty());
    }

    @Test
    public void throttleAllowsTheFirstCallThenWaitsForTheStoredHour() {
        // First call: allowed, remembered, no time stored; with still no time stored, allowed again.
        assertTrue(ApiController.isAllowRequest(mContext, "Throttle"));
        // The first check writes firstTime false but no stamp.
        assertFalse(sp("Throttle").getBoolean("firstTime", true));
        assertNull(sp("Throttle").getString("additionalTime", null));
        // Without a stamp, a later check is still allowed.
        assertTrue(ApiController.isAllowRequest(mContext, "Throttle"));

        // requestSuccess writes the stamp directly, here one hour ahead.
        ApiController.requestSuccess(mContext, "Throttle", 1);
        assertEquals(hoursFromNow(1), sp("Throttle").getString("additionalTime", null));
        assertFalse("an hour in the future", ApiController.isAllowRequest(mContext, "Throttle"));

        // The current hour and one hour back both count as reached.
        String[] allowed = {hoursFromNow(0), hoursFromNow(-1)};
        for (String stored : allowed) {
            sp("Throttle").edit().putString("additionalTime", stored).commit();
            assertTrue(stored, ApiController.isAllowRequest(mContext, "Throttle"));
        }
        // A stamp that does not parse refuses the request.
        sp("Throttle").edit().putString("additionalTime", "soon").commit();
        assertFalse("unparseable", ApiController.isAllowRequest(mContext, "Throttle"));
    }
}
