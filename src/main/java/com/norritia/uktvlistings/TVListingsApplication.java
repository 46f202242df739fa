/*
 * Loads the category filter and night mode from UK_UTILS_PREFERENCE at startup, and loads the key
 * on first request, keeping these values in memory for the life of the process.
 */
package com.norritia.uktvlistings;

import base.BaseApplication;

import app.reminders.DateTimeUtils;
import app.reminders.NightModeHelper;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the application-wide category filter, whether rows show thumbnails, and a lazily loaded
 * public key.
 */
public class TVListingsApplication extends BaseApplication {

    RSAPublicKey publicKey = null;
    private Set categories = new HashSet();
    private boolean thumbnailsEnabled = true;

	public Set getCategories() {
		return categories;
	}
	
	/**
	 * Synchronized so that concurrent first calls load the key only once; a null result is not
	 * cached, so the next call tries again.
	 */
	public synchronized RSAPublicKey getPublicKey() {
		if (publicKey == null) {
			publicKey = DateTimeUtils.loadPublicKey( this.getBaseContext());
		}
		return publicKey;
	}

    public boolean isThumbnailsEnabled() {
        return thumbnailsEnabled;
    }

    public void setCategories(Set categories) {
        this.categories = categories;
    }

    public void setThumbnailsEnabled(boolean thumbnailsEnabled) {
        this.thumbnailsEnabled = thumbnailsEnabled;
    }

    @Override
	public void onCreate() {
		super.onCreate();
        String[] defaultCategories = getResources().getStringArray(R.array.category_items);

		SharedPreferences sharedPreferences = this.getSharedPreferences("UK_UTILS_PREFERENCE", Context.MODE_PRIVATE);
        categories = sharedPreferences.getStringSet("UTILS_SET_CATEGORY", new HashSet(Arrays.asList(defaultCategories)) );
        // A stored empty set is replaced by the full default category list, so the app does not
        // start with every category filtered out.
        if ( categories.size() == 0) {
            categories = new HashSet( Arrays.asList( defaultCategories));
        }

        // Night mode setup is wrapped so that an unrecognised stored value, or any other failure
        // there, only prints a trace instead of stopping app start.
        try {
            String currentMode = sharedPreferences.getString("UK_UTILS_THEME", "MODE_NIGHT_FOLLOW_SYSTEM");
            // Apply the selected night mode setting
            NightModeHelper.setNightMode(currentMode);
        } catch (Exception err) {
            err.printStackTrace();
        }

	}

}
