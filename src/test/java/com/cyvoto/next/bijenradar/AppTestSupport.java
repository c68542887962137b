/*
 * Helpers for Robolectric tests that run the whole app. start builds MainActivity through its full
 * lifecycle; click and pressBackKey act and then drain the main looper; and waitFor polls until
 * background work has finished. screen and text read the current state, the open helpers walk
 * paths through the menus, and backend talks to the HTTP backend directly to check what the app
 * sent.
 */
package com.cyvoto.next.bijenradar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Drives the app as a user does: starts MainActivity, presses buttons and keys, and waits for
 * the background work (Volley, AsyncTask) that the screens start; talks to the backend stand-in.
 */
class AppTestSupport {

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs the tasks posted to the main looper, such as fragment transactions and Volley responses
     * delivered there.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, Callable<Boolean> done) throws Exception {
        // Repeats idle, check and a 20 ms sleep up to 300 times, which allows about 6 seconds
        // before the test fails.
        for (int i = 0; i < 300; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("waited in vain for " + what);
    }

    static void click(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Bijvoederplaats, Klaproos (plant 3), Plant een plant. */
    static void openPlantEenPlant(MainActivity activity) {
        click(activity, R.id.main_menu_bijvoederplaats);
        ((ListView) activity.findViewById(R.id.planten_listview)).getChildAt(3)
                .findViewById(R.id.plantoverview_left_image).performClick();
        // Idling between clicks puts the detail fragment in place before its button is looked up.
        idle();
        click(activity, R.id.plant_detail_plant_een_plant_button);
    }

    /** Bijensoorten, Boomhommel (check-in id 103), its check-in. */
    static void openBeeCheckIn(MainActivity activity) {
        click(activity, R.id.main_menu_bijensoorten);
        ((ListView) activity.findViewById(R.id.bee_listview)).getChildAt(2).performClick();
        idle();
        click(activity, R.id.bee_detail_bee_check_in_button);
    }

    static void pressBackKey(MainActivity activity) {
        // The activity acts on back when the key comes up after a press, so both events are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** A request to the backend stand-in, as the app's host names reach it. */
    static String backend(String method, String path, String json) throws Exception {
        // Uses plain HTTP to the same host the app uses; a body is written only when json is
        // given.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://app.service.example" + path).openConnection();
        connection.setRequestMethod(method);
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The whole response body is returned as one string through the "\\A" delimiter.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
