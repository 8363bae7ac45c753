package com.gardera.picsland;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.provider.MediaStore;

import com.gardera.picsland.api.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import server.ContentServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start and the tests: the content server stand-in at base_url, the
 * manifest's runtime permissions, and waiting for the main looper.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Puts the phone's mobile and Wi-Fi networks online or offline (ApiController.isNetworkOnline
     * asks for the mobile network, then Wi-Fi).
     */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(online ? DetailedState.CONNECTED
                    : DetailedState.DISCONNECTED, type, 0, online, online));
        }
    }

    /**
     * Sends the app's content API calls through the given client instead of the server stand-in;
     * null goes back to the server.
     */
    public static void useApiClient(OkHttpClient client) {
        ReflectionHelpers.setStaticField(ApiClient.class, "retrofit", client == null ? null
                : new Retrofit.Builder().baseUrl(RuntimeEnvironment.getApplication().getString(R.string.base_url))
                .client(client).addConverterFactory(GsonConverterFactory.create()).build());
    }

    /**
     * Starts the content server from stubs/server when nothing answers at base_url yet.
     */
    public static void startServer() throws Exception {
        Uri baseUrl = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url));
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(baseUrl.getHost(), baseUrl.getPort()), 500);
        } catch (Exception e) {
            ContentServer.start(baseUrl.getPort(), new File("stubs/server/data"));
        }
    }

    /**
     * Grants every permission the manifest asks for, as a user tapping Allow would.
     */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * Idles the main looper until the condition holds (answers from OkHttp's and AsyncTask's
     * threads arrive there), for ten seconds at most; returns the condition's last value.
     */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Plays MediaStore's image table (the device's albums and the rows that saves insert) and
     * returns its rows, emptied.
     */
    public static List<ContentValues> useMediaStore() {
        MediaImages.ROWS.clear();
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        return MediaImages.ROWS;
    }

    public static class MediaImages extends ContentProvider {
        static final List<ContentValues> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The projection's columns of every row, sorted by "<column> DESC" when asked.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                            String sortOrder) {
            List<ContentValues> rows = new ArrayList<>(ROWS);
            if (sortOrder != null && sortOrder.endsWith(" DESC")) {
                String column = sortOrder.substring(0, sortOrder.length() - 5);
                rows.sort((a, b) -> Long.compare(b.getAsLong(column), a.getAsLong(column)));
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ROWS.add(values);
            return ContentUris.withAppendedId(uri, ROWS.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
