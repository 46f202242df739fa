/*
 * Builds every endpoint URL once, at class load, by appending a path to one root read from a
 * system property. The property must therefore be set before the class is first used, and later
 * changes have no effect. The root must end in a slash, because each path is appended to it
 * directly.
 */
package app.config;

/**
 * The listings service's URLs. Their base is the setting "listings.url" (a system property), which
 * points at this machine, where the stand-in in stubs/ listens.
 */
public final class ApiEndpoints {

    private static final String ROOT = System.getProperty("listings.url", "http://127.0.0.1:8077/");

    // Listings of channels, for many at once, for one channel and for a channel's next hours.
    public static final String LISTINGS_URL = ROOT + "listings";
    public static final String REMINDERS_URL = ROOT + "reminders";
    public static final String GUIDE_URL = ROOT + "guide";
    // A provider's channel lineup.
    public static final String CHANNELS_URL = ROOT + "channels";
    // The programme search.
    public static final String SEARCH_URL = ROOT + "search";
    // The popular providers, and the providers found by a search key.
    public static final String PROVIDERS_URL = ROOT + "providers";
    public static final String LINEUPS_URL = ROOT + "lineups";
    // Programme and show pictures.
    public static final String IMAGE_BASE_URL = ROOT + "images/";
    /**
     * Does not depend on the property; callers append an app id to it.
     */
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
}
