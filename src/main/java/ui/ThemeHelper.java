/*
 * Reads the saved theme mode name from the app's private preferences, defaulting to following the
 * system, and hands it to NightModeHelper.setNightMode.
 */
package ui;

import android.app.Activity;
import android.content.Context;

import app.reminders.NightModeHelper;

/**
 * Applies the theme chosen in the theme dialog.
 */
public final class ThemeHelper {

    public static void apply(Activity activity) {
        String mode = activity.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE)
                .getString("UK_UTILS_THEME", "MODE_NIGHT_FOLLOW_SYSTEM");
        NightModeHelper.setNightMode(mode);
    }
}
