package com.gardera.picsland;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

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
}
