/*
 * Shared test helpers for the Robolectric suites. store writes rows through TvApp.channelDao on a
 * thread it joins. start writes the tag into the preferences MainActivity reads, then waits for
 * the first list load. shown, names and select inspect and drive the fragment in
 * android.R.id.content. waitUntil polls a condition while idling the main looper, so results
 * posted from background work get delivered between checks.
 */
package com.quatezo.livetv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.Window;

import app.tv.core.adapters.ChannelAdapter;
import app.tv.core.model.CastSessionHolder;
import app.ui.channels.BaseChannelFragment;

import com.quatezo.livetv.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// Test helpers: channel rows stored off the main thread, as Room asks, MainActivity on a playlist, a local server, and waiting on background work.
public class Channels {

    /**
     * Arguments alternate name then group, and an odd count throws when index i + 1 runs past the
     * end. Each call replaces every row stored before under fileTag.
     */
    public static void store(int fileTag, String... nameAndGroup) throws InterruptedException {
        List<CastSessionHolder> channels = new ArrayList<>();
        for (int i = 0; i < nameAndGroup.length; i += 2) {
            CastSessionHolder channel = new CastSessionHolder();
            channel.fileTag = fileTag;
            channel.mChannelName = nameAndGroup[i];
            channel.mGroupTitle = nameAndGroup[i + 1];
            // Addresses end in the pair's array index: 0, 2, 4 and so on.
            channel.mStreamURL = "http://127.0.0.1/" + i;
            channels.add(channel);
        }
        Thread thread = new Thread(() -> TvApp.channelDao.replaceChannels(fileTag, channels));
        thread.start();
        // join guarantees the rows are stored before the caller goes on.
        thread.join();
    }

    // Serves body at path on 127.0.0.1.
    public static HttpServer serve(String path, byte[] body) throws IOException {
        // Port 0 lets the system pick a free port; callers read it back from getAddress(). Callers
        // stop the server with stop(0).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            // The declared length is the body's exact byte count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper so
        // posted callbacks and layout can run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    // MainActivity started with fileTag as its current playlist, once its list shows.
    public static MainActivity start(int fileTag) throws InterruptedException {
        // The file name is the one getPreferences derives for MainActivity. commit, rather than
        // apply, writes it before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("activities.MainActivity", Context.MODE_PRIVATE)
                .edit().putInt("file_tag", fileTag).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A progress bar that is no longer visible is taken as the first load being done.
        waitUntil(() -> shown(activity).progressBar.getVisibility() != android.view.View.VISIBLE);
        return activity;
    }

    public static BaseChannelFragment shown(MainActivity activity) {
        // Null if the container is empty; a fragment of another type makes the cast throw.
        return (BaseChannelFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    public static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's own list, so the order is the one the screen shows.
        for (CastSessionHolder channel : ((ChannelAdapter) shown(activity).getAdapter()).channels)
            names.add(channel.mChannelName);
        return names;
    }

    public static void select(MainActivity activity, int itemId) {
        // Goes through the activity's menu dispatch, which also reaches its fragments, then idles
        // the main looper so posted work runs.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, activity.menu.findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
