package app.episodes;

import app.model.KeyValue;

/**
 * Host callbacks for listings code: storing a named value, scheduling work under an id, and
 * delivering the loaded guide.
 */
public interface ListingsBridge {

    void saveValue(String name, String value);

    void scheduleTask(int id, java.util.concurrent.Callable callable);

    void onGuideLoaded(KeyValue keyValue);
}
