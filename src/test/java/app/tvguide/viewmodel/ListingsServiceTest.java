/*
 * Runs the view models against real storage and, where needed, a ListingsServer that serves files
 * under "stubs" on the port of ApiEndpoints.LISTINGS_URL, so the app's own requests reach it. Each
 * test starts from cleared stations and stops any server it started afterwards. Results are read
 * through await, which drives the main looper until a LiveData has a value.
 */
package app.tvguide.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import app.config.ApiEndpoints;
import app.db.ProgramDao;
import app.db.StationDao;
import app.model.CityForecast;
import app.model.HourlyEntry;

import com.norritia.uktvlistings.TVListingsApplication;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.List;

import listings.ListingsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The view models against the listings stand-in, started in this JVM where ApiEndpoints points.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ListingsServer server;

    /**
     * Idles the main looper and sleeps 10 ms up to 500 times, about five seconds, because
     * Robolectric runs work queued on the main thread only when the looper is idled. On timeout it
     * returns null, and the caller's assertion then fails.
     */
    static <T> T await(LiveData<T> data) throws InterruptedException {
        for (int i = 0; i < 500 && data.getValue() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return data.getValue();
    }

    private void startServer() throws Exception {
        server = new ListingsServer(Path.of("stubs")).start(URI.create(ApiEndpoints.LISTINGS_URL).getPort());
    }

    // The database outlives a test: each starts from an empty one.
    @Before
    public void clearDatabase() {
        StationDao stations = new StationDao(app);
        stations.openDatabase();
        stations.clearAll();
        stations.closeDatabase();
    }

    @After
    public void stopServer() {
        // Null when a test never started the server, as the first test does not.
        if (server != null) server.stop();
    }

    @Test
    public void aChannelsNextProgrammesFromTheDatabase() throws Exception {
        StationDao stations = new StationDao(app);
        stations.openDatabase();
        // Two channels are stored, but the home list is expected to hold one entry, whose next
        // programmes are bbc1's rows.
        stations.insertChannels(List.of(
                new CityForecast("bbc1", "freeview", "BBC One", "BBC1", "", "", 0, 0, 1, 1, 0, 1, 0, 0, null),
                new CityForecast("bbc2", "freeview", "BBC Two", "BBC2", "", "", 0, 0, 2, 2, 0, 0, 0, 0, null)));
        stations.closeDatabase();
        long now = System.currentTimeMillis() / 1000;
        ProgramDao programs = new ProgramDao(app);
        programs.open();
        for (int i = 0; i < 3; i++) {
            ContentValues row = new ContentValues();
            row.put("listingsId", 9000 + i);
            row.put("channelId", "bbc1");
            row.put("title", "Show " + i);
            // Row i runs from now+3600i-600 to now+3600i+3000. Show 0 is on air at now, Show 1
            // follows it, and Show 2 starts at now+6600; only the first two are expected.
            row.put("startTime", now + i * 3600 - 600);
            row.put("endTime", now + i * 3600 + 3000);
            programs.insertProgram(row);
        }
        programs.closeHelper();

        List<CityForecast> home = await(new HomeListViewModel(app).getHomeList(now));
        assertEquals(1, home.size());
        List<HourlyEntry> next = home.get(0).getHourlyForecasts();
        assertEquals(2, next.size());
        assertEquals("Show 0", next.get(0).getWindLabel());
        assertEquals("Show 1", next.get(1).getWindLabel());
    }

    @Test
    public void aRefusedTokenAndAFailedConnectionReachTheStatus() throws Exception {
        // No server is running yet, so the providers request cannot connect and status 2 is
        // expected.
        ProvidersViewModel offline = new ProvidersViewModel(app);
        offline.getProviders();
        assertEquals(2, (int) await(offline.getProvidersStatus()));

        startServer();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Replaces the application's private publicKey with a freshly generated RSA key, so the
        // server's token no longer checks out and the lineups request must end with status 3.
        Field key = TVListingsApplication.class.getDeclaredField("publicKey");
        key.setAccessible(true);
        key.set(app, generator.generateKeyPair().getPublic());
        ProvidersViewModel refused = new ProvidersViewModel(app);
        refused.getLineups("sky");
        assertEquals(3, (int) await(refused.getStatus()));
    }
}
