/*
 * Maps a stored night-mode name to the matching AppCompatDelegate default night mode, which
 * applies across the app.
 */
package app.reminders;

import androidx.appcompat.app.AppCompatDelegate;

public abstract class NightModeHelper {

    public static void setNightMode(String nightModeName) {
        // Unrecognised names match no case and leave the current mode unchanged, and a null name
        // makes the string switch throw.
        switch (nightModeName) {
            case "MODE_NIGHT_FOLLOW_SYSTEM":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case "MODE_NIGHT_NO":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "MODE_NIGHT_AUTO_BATTERY":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                break;
            case "MODE_NIGHT_YES":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }
    }

}
