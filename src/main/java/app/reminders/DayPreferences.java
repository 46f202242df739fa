/*
 * Stores one epoch-seconds value per day offset 0 to 6, under keys "day0" to "day6" in a private
 * preference file, and hands a value back only while it still lies within that offset's current
 * local day, so stale entries read as 0.
 */
package app.reminders;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class DayPreferences {

    public static long getSavedDay(Context context, int i) {

        SharedPreferences pref = context.getSharedPreferences("STORE_PREFERENCE", Context.MODE_PRIVATE);
        long validDay = pref.getLong("day"+i, 0);

        long startOfDay = DateTimeUtils.startOfDaySeconds(i);
        long endOfDay = DateTimeUtils.endOfDaySeconds(i);

        // Example: a value saved for offset 0 yesterday is below today's start and comes back as
        // 0.
        if (validDay < startOfDay || validDay > endOfDay) validDay = 0;

        return validDay;
    }

    public static void saveDay(Context context, int i, long data) {
        SharedPreferences pref = context.getSharedPreferences("STORE_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("day"+i, data);
        editor.apply();
    }

    public static void clearSavedDays(Context context) {
        SharedPreferences pref = context.getSharedPreferences("STORE_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        for (int i=0; i<=6; i++) {
            editor.putLong("day"+i, 0);
        }

        editor.apply();
    }

}
