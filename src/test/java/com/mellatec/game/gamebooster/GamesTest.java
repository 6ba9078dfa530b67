/*
 * Tests the games-only switch against a local StoreStandIn. Its catalogue says which packages are
 * games, a system property points the app at it, and the preferences under AppDataCollector.SP_KEY
 * hold a cached game verdict for each package. Each test starts with five installed apps and a
 * finished all-apps gathering, flips the switch, waits for the games gathering, then checks the
 * grid, the cache and the snackbar. The last test answers from a raw socket so that a lookup stays
 * open while the switch goes back off.
 */
package com.mellatec.game.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import store.StoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    private StoreStandIn store;
    private MainActivity activity;
    private SharedPreferences cache;

    @Before
    public void launchWithStore() throws Exception {
        // puzzle is a game and notes is not. cachedtool is listed as a game, but its cached false
        // verdict is expected to win. cachedgame is not listed, so only its cached true verdict
        // can make it a game. unknown gets a 404.
        Map<String, String> catalogue = new HashMap<>();
        catalogue.put("com.example.puzzle", "GAME_PUZZLE");
        catalogue.put("com.example.notes", "PRODUCTIVITY");
        catalogue.put("com.example.cachedtool", "GAME_ACTION");
        store = new StoreStandIn(catalogue);
        // Set before any click on the switch, so that lookups reach this server.
        System.setProperty("gamebooster.store.url", store.url());

        Device.install("com.example.cachedgame", "Cached Racer", "1.0", 0);
        Device.install("com.example.cachedtool", "Cached Tool", "1.0", 0);
        Device.install("com.example.puzzle", "Puzzle Quest", "1.0", 0);
        Device.install("com.example.notes", "Notes", "1.0", 0);
        Device.install("com.example.unknown", "Unknown", "1.0", 0);
        // setup() runs the activity up to resumed; the wait below expects the gathering started at
        // launch to end with all five apps.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        cache = activity.getSharedPreferences(AppDataCollector.SP_KEY, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the verdicts are in place before any games gathering
        // starts.
        cache.edit().putBoolean("com.example.cachedgame", true)
                .putBoolean("com.example.cachedtool", false).commit();
        Device.waitForGathering(activity, 5);
    }

    @After
    public void stopStore() {
        // Clearing the property keeps later tests from reaching this server after it has stopped.
        System.clearProperty("gamebooster.store.url");
        store.stop();
    }

    @Test
    public void switchOnShowsOnlyGamesAndCachesTheLookedUpVerdicts() {
        activity.findViewById(R.id.switch_compat).performClick();
        Device.waitForGathering(activity, 2);

        List<String> shown = Device.shownNames(activity);
        // Sorted because the test checks which games are shown, not in what order.
        shown.sort(null);
        assertEquals(Arrays.asList("Cached Racer", "Puzzle Quest"), shown);
        // The looked-up verdicts are expected under each package name: true for the GAME_PUZZLE
        // category and false for PRODUCTIVITY.
        assertEquals(true, cache.getAll().get("com.example.puzzle"));
        assertEquals(false, cache.getAll().get("com.example.notes"));
        // The store has no page for it, so no verdict is cached and it is looked up again.
        assertFalse(cache.contains("com.example.unknown"));
        // The text colour tells the finished snackbar apart from the offline one, which is yellow.
        assertEquals(Color.GREEN, snackbar("Collecting data finished!").getCurrentTextColor());
    }

    @Test
    public void offlineAsksForAConnectionAndCachesNothing() {
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        activity.findViewById(R.id.switch_compat).performClick();
        // With no network, only a cached true verdict can make an app a game, so only Cached Racer
        // is expected.
        Device.waitForGathering(activity, 1);

        assertEquals(Arrays.asList("Cached Racer"), Device.shownNames(activity));
        assertEquals(Color.YELLOW, snackbar("Internet connection needed!").getCurrentTextColor());
        // Still only the two entries written in setup, since nothing is looked up or cached while
        // offline.
        assertEquals(2, cache.getAll().size());
    }

    @Test
    public void switchOffShowsAllAppsAgain() {
        View gamesOnly = activity.findViewById(R.id.switch_compat);
        gamesOnly.performClick();
        Device.waitForGathering(activity, 2);

        gamesOnly.performClick();
        // The second click turns the switch off, and all five apps must come back.
        Device.waitForGathering(activity, 5);
        assertEquals(5, Device.shownNames(activity).size());
    }

    @Test
    public void switchingBackDuringALookupShowsOnlyTheNewList() throws Exception {
        // Port 0 takes any free port, and the socket listens on loopback only. It never answers by
        // itself, so the games lookup blocks until the test writes a reply.
        try (ServerSocket slowStore = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("gamebooster.store.url", "http://127.0.0.1:" + slowStore.getLocalPort());
            View gamesOnly = activity.findViewById(R.id.switch_compat);
            gamesOnly.performClick();
            // The games gathering waits for this store's answer while the switch goes back off.
            try (Socket lookup = slowStore.accept()) {
                // accept() has returned, so the app's lookup is connected and waiting when the
                // switch goes back off.
                gamesOnly.performClick();
                Thread.sleep(500);                      // time enough for an all-apps gathering that does not wait
                BufferedReader request = new BufferedReader(new InputStreamReader(lookup.getInputStream()));
                // Reads the request headers up to the blank line that ends them before answering.
                while (!request.readLine().isEmpty()) {
                }
                // A bare HTTP/1.0 reply holding only a game category link, sent late on purpose.
                lookup.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n<a class=\"document-subtitle category\" "
                        + "href=\"/store/apps/category/GAME_PUZZLE\">").getBytes(StandardCharsets.UTF_8));
            }
            // Five apps, not a games list, are expected: the games gathering that the late reply
            // lets finish must not replace the all-apps list.
            Device.waitForGathering(activity, 5);
            assertEquals(5, Device.shownNames(activity).size());
        }
    }

    private TextView snackbar(String text) {
        // idleFor moves the main looper's clock on by one second, so work posted with a delay of
        // up to that long also runs before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no snackbar says " + text, found);
        return found;
    }

    /**
     * Depth-first search of the view tree for a snackbar_text view with exactly this text; returns
     * null if there is none.
     */
    private static TextView find(View view, String text) {
        // The id is checked first, so the cast is made only on the snackbar's TextView.
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
