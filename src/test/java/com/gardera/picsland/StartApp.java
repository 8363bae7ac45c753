package com.gardera.picsland;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardera.picsland.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part (the content server when none answers, the manifest's runtime
 * permissions granted as a user tapping Allow would), opens the launcher screen and prints what it
 * shows. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        AppHost.grantPermissions();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banners come from the server on OkHttp's thread and reach the screen on the main looper.
        AppHost.idleUntil(() -> activity.findViewById(R.id.card_title) != null);
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) return;
        // Resource ids have a package byte; ids made at run time have none and no name.
        String id = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? ""
                : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
