package app.episodes;

import app.model.KeyValue;

/**
 * Host callbacks for listings code: setting the screen's titles, offering a retry of a failed load,
 * and handing on the provider picked.
 */
public interface ListingsBridge {

    void setTitles(String title, String subtitle);

    void showRetrySnackbar(int type, java.util.concurrent.Callable callable);

    void onProviderSelected(KeyValue provider);
}
