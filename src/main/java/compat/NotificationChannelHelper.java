/*
 * Builds a NotificationChannel from an id, a display name and an importance in one static call,
 * and adds no checks of its own.
 */
package compat;

import android.app.NotificationChannel;

/**
 * Makes notification channels; they exist from Android O (API 26).
 */
public final class NotificationChannelHelper {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
