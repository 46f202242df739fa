/*
 * Checks three DAOs against the app's database under Robolectric. The tests cover channel order
 * and column mapping through StationDao, a time-window query through ProgramDao, and per-channel
 * reminder cancelling through ReminderDao. Each test opens its DAO, writes rows, queries and
 * closes it; the first two clear their tables before inserting.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import app.model.CityForecast;
import app.model.HourlyEntry;
import app.reminders.DateTimeUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Derives the call sign "CS"+id and the logo file id+".png" from the id, so every column read
     * back for c1 has a distinct expected value. The number goes in as the tenth argument, and
     * 101.5 checks that a fraction survives storage.
     */
    private static CityForecast channel(String id, String name, double number) {
        return new CityForecast(id, "prov1", name, "CS" + id, "logos", id + ".png",
                1, 0, 0, number, 1, 1, 1, 0, null);
    }

    @Test
    public void channelsComeBackInTheirSavedOrderWithEveryColumn() {
        // With primary sorting set to channelOrder, rows must come back in saved order: c9, c1,
        // c5. That is neither by name (Alpha, Mid, Zeta) nor by number (5, 9, 101.5).
        context.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("UTILS_PRIMARY_SORTING", "channelOrder").commit();
        StationDao dao = new StationDao(context);
        dao.openDatabase();
        dao.clearAll();
        dao.insertChannels(Arrays.asList(channel("c9", "Zeta", 9), channel("c1", "Alpha", 101.5),
                channel("c5", "Mid", 5)));
        List<CityForecast> channels = dao.getActiveChannelsWithVersion();
        dao.closeDatabase();

        assertEquals(3, channels.size());
        assertEquals("c9", channels.get(0).getCityName());
        assertEquals("c5", channels.get(2).getCityName());
        CityForecast alpha = channels.get(1);
        // The getters map by constructor position: the second argument to getSummary, the name to
        // getIcon, the call sign to getTimeZone, "logos" to getCondition and the file name to
        // getDetail.
        assertEquals("prov1", alpha.getSummary());
        assertEquals("Alpha", alpha.getIcon());
        assertEquals("CSc1", alpha.getTimeZone());
        assertEquals(101.5, alpha.getWindSpeed(), 0);
        assertEquals("logos", alpha.getCondition());
        assertEquals("c1.png", alpha.getDetail());
        // No constructor argument is 2, so this expected value for the second channel saved comes
        // from what the DAO stores, not from the object passed in.
        assertEquals(2, alpha.getHumidity());
        assertEquals(1, alpha.getDuration());
    }

    @Test
    public void programmesOfAChannelInATimeWindow() {
        ProgramDao dao = new ProgramDao(context);
        dao.open();
        dao.clearPrograms();
        insert(dao, 1, "c1", "News at Six", 1000, 2000);
        insert(dao, 2, "c1", "Film Four", 2000, 3000);
        insert(dao, 3, "c1", "Late Show", 5000, 6000);
        insert(dao, 4, "c2", "Other Channel", 2000, 3000);
        // The window 1500 to 2500 overlaps News (1000 to 2000) and Film (2000 to 3000). Late Show
        // at 5000 and the row on c2 fall outside, which leaves two rows with Film second.
        List<HourlyEntry> programs = dao.getProgramsInRange("c1", 1500, 2500);
        dao.closeHelper();

        assertEquals(2, programs.size());
        HourlyEntry film = programs.get(1);
        // Each stored column returns through a differently named getter. listingsId comes back as
        // getTimestamp, programId as getLabel, seriesId as getConditionCode, channelId as
        // getIconUrl, title as getWindLabel, description as getSummary and category as
        // getDescription. Season and episode come back as getHumidity and getPrecipitationChance,
        // and isNew and isLive as getMaxTemp and getMinTemp.
        assertEquals(2, film.getTimestamp());
        assertEquals("p2", film.getLabel());
        assertEquals("s2", film.getConditionCode());
        assertEquals("c1", film.getIconUrl());
        assertEquals("Film Four", film.getWindLabel());
        assertEquals("About Film Four", film.getSummary());
        assertEquals("Drama", film.getDescription());
        assertEquals(2000, film.getStartTime());
        assertEquals(3000, film.getEndTime());
        assertEquals(3, film.getHumidity());
        assertEquals(7, film.getPrecipitationChance());
        assertEquals(1, film.getMaxTemp());
        assertEquals(0, film.getMinTemp());
    }

    @Test
    public void unfollowingASeriesOnOneChannelKeepsItsRemindersOnAnother() {
        long now = DateTimeUtils.nowSeconds();
        ReminderDao dao = new ReminderDao(context);
        dao.open();
        // Two reminders for series s1 start an hour ahead, one on c1 and one on c2, so the test
        // can see that cancelling for c1 leaves c2's reminder in place.
        for (String channelId : new String[]{"c1", "c2"}) {
            ContentValues values = new ContentValues();
            values.put("listingsId", "c1".equals(channelId) ? 1 : 2);
            values.put("seriesId", "s1");
            values.put("channelId", channelId);
            values.put("startTime", now + 3600);
            dao.insertProgramReminder(values);
        }
        dao.cancelRemindersForShow("s1", "c1", now);
        assertEquals(0, dao.getRemindersForShowAfter(now, "s1", "c1").size());
        assertEquals(1, dao.getRemindersForShowAfter(now, "s1", "c2").size());
        dao.closeDatabase();
    }

    /**
     * Fills every programme column with a known value: programId "p"+id, seriesId "s"+id and
     * description "About "+title, with season 3, episode 7, new 1 and live 0 fixed.
     */
    private static void insert(ProgramDao dao, long id, String channelId, String title, long start, long end) {
        ContentValues values = new ContentValues();
        values.put("listingsId", id);
        values.put("programId", "p" + id);
        values.put("seriesId", "s" + id);
        values.put("channelId", channelId);
        values.put("title", title);
        values.put("description", "About " + title);
        values.put("category", "Drama");
        values.put("startTime", start);
        values.put("endTime", end);
        values.put("season", 3);
        values.put("episode", 7);
        values.put("isNew", 1);
        values.put("isLive", 0);
        dao.insertProgram(values);
    }
}
