/*
 * Shared helpers for the Robolectric tests. They put the local listings server, or a replacement
 * HTTP server, on the host and port taken from ApiEndpoints.LISTINGS_URL, so the app's requests
 * reach them unchanged. They also seed the channel table and preferences for one provider, and
 * drive the main looper until background work settles. Only one server can hold that port at a
 * time, so a test must stop one server before it starts another. settle has to run at the end of a
 * test, so that syncs finish and the server is stopped before the next test starts it again.
 */
package com.norritia.uktvlistings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ApiEndpoints;
import app.db.EpgSyncTask;
import app.db.ReminderStore;
import app.db.StationDao;
import app.model.CityForecast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import listings.ListingsServer;

import org.robolectric.RuntimeEnvironment;

/**
 * The listings stand-in where ApiEndpoints points, and a provider set up with three channels, the
 * third switched off.
 */
final class Fixtures {

    /**
     * Starts the server from the stubs directory on the port that the app requests, which is why
     * any server already on that port must be stopped first.
     */
    static ListingsServer startServer() throws Exception {
        // The view model factory keeps the first test's application; each test has its own.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        // Clearing the private static singleton makes the next factory lookup build a new factory,
        // bound to the application of the test that is now running.
        factory.setAccessible(true);
        factory.set(null, null);
        return new ListingsServer(Path.of("stubs")).start(URI.create(ApiEndpoints.LISTINGS_URL).getPort());
    }

    // In the stand-in's place, a service that gives every request the same reply, as a broken one
    // would.
    static HttpServer replying(String reply) throws IOException {
        URI base = URI.create(ApiEndpoints.LISTINGS_URL);
        // Binds exactly the host and port of LISTINGS_URL, so this can only start while the
        // listings server is stopped; a backlog of 0 leaves the system default.
        HttpServer broken = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        // One context at the root catches every path, so whatever endpoint the app calls gets the
        // same body.
        broken.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The status is always 200, and the length is the count of UTF-8 bytes, not
            // characters. A truncated JSON body therefore arrives as a complete, successful
            // response, which exercises the app's parsing rather than its network error path.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // It is started before it is returned, so the caller can send requests at once; the caller
        // must stop it, as with stop(0), to free the port.
        broken.start();
        return broken;
    }

    // In the stand-in's place, a service that holds each request until the gate opens and then
    // passes it on to the stand-in listening on the given port.
    static HttpServer holding(CountDownLatch gate, int standInPort) throws IOException {
        URI base = URI.create(ApiEndpoints.LISTINGS_URL);
        HttpServer held = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        held.createContext("/", exchange -> {
            // The handler thread blocks on the gate, so each request hangs until the test counts
            // the latch down; an interrupt becomes an IOException, which aborts only this
            // exchange.
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Forwards to the same host on the other port, keeping the original path and query and
            // the request method.
            HttpURLConnection standIn = (HttpURLConnection) new URL("http", base.getHost(), standInPort,
                    exchange.getRequestURI().toString()).openConnection();
            standIn.setRequestMethod(exchange.getRequestMethod());
            standIn.setDoOutput(true);
            exchange.getRequestBody().transferTo(standIn.getOutputStream());
            byte[] body = standIn.getInputStream().readAllBytes();
            // The forwarded status and body are relayed as they are; the response headers of the
            // forwarded call are not copied.
            exchange.sendResponseHeaders(standIn.getResponseCode(), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        held.start();
        return held;
    }

    // A reply of listings that breaks off in its second programme; the first is Cut Short on BBC
    // One for an hour from the given time.
    static String cutOffListings(long start) {
        // For example, with start 1000 the body has UTC 1000 and maxDate 87400, then one whole
        // programme from 1000 to 4600. It then ends inside the second programme's title key, so
        // the JSON can never parse.
        return "{\"success\":true,\"UTC\":" + start + ",\"maxDate\":" + (start + 86400)
                + ",\"channels\":[{\"channelId\":\"bbc1\",\"version\":1,\"listings\":[{\"programId\":\"cut1\",\"title\":\"Cut Short\","
                + "\"startTime\":" + start + ",\"endTime\":" + (start + 3600) + "},{\"programId\":\"cut2\",\"ti";
    }

    static void setUpProvider() {
        Context app = RuntimeEnvironment.getApplication();
        // Opens the table, clears it and inserts three rows for the same provider id, so no rows
        // from an earlier test survive; it is closed before the preferences are written.
        StationDao stations = new StationDao(app);
        stations.openDatabase();
        stations.clearAll();
        stations.insertChannels(List.of(
                new CityForecast("bbc1", "freeview", "BBC One", "BBC1", "logos", "bbc1.png", 1, 0, 1, 1, 0, 1, 1, 0, null),
                new CityForecast("film4", "freeview", "Film4", "FILM4", "logos", "film4.png", 0, 1, 2, 15, 0, 1, 0, 0, null),
                new CityForecast("ch4", "freeview", "Channel 4", "CH4", "logos", "ch4.png", 0, 0, 3, 4, 0, 0, 0, 0, null)));
        stations.closeDatabase();
        // commit, not apply, writes synchronously, so an activity built right after reads the
        // provider id, title and lineup version 3 at once.
        app.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("STARTUP_CONFIG", "STARTUP_VALUE_MAIN").putString("UTILS_PROVIDER_ID", "freeview")
                .putString("UTILS_PROVIDER_TITLE", "Freeview").putInt("UTILS_LINEUP_VERSION", 3).commit();
    }

    // Lets the background syncs finish and deliver their results, which a test's end would drop.
    static void settle(ListingsServer server) throws InterruptedException {
        // Stops the server only once no EPG sync runs and ReminderStore reports no running
        // instance for the first channel's id. Stopping it earlier would turn work still in flight
        // into a network failure that spills into the next test.
        waitFor(() -> !EpgSyncTask.isSyncRunning()
                && ReminderStore.getRunningInstance(RuntimeEnvironment.getApplication(), "bbc1") == null);
        server.stop();
    }

    // The title that a list's row shows, or null where the row hides it.
    static String shownTitle(RecyclerView list, int row) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound for the row instead of reading an attached child, so
        // this works for rows that RecyclerView has not laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
        adapter.bindViewHolder(holder, row);
        TextView title = holder.itemView.findViewById(R.id.text_header);
        // Any visibility other than VISIBLE counts as hidden, so INVISIBLE and GONE both give
        // null.
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : null;
    }

    // Runs the main looper while the background work goes on, until the condition holds.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 600 rounds of a 20 ms sleep, about 12 seconds plus the idling time. The
        // condition is tested before each round, so a condition that already holds costs no wait.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle delivers anything posted during the final sleep; the assertion then fails
        // the test if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
