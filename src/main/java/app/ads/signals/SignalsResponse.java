package app.ads.signals;

import android.util.JsonReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The signals read from a response: each top-level name with its value as text.
 */
public final class SignalsResponse {
  public final Map<String, String> signals = new HashMap<>();
  public final Object extras;
  public String requestJson;

  public SignalsResponse(JsonReader reader, Object extras) throws IOException {
    this.extras = extras;
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      try {
        signals.put(name, reader.nextString());
      } catch (IllegalStateException e) {
        reader.skipValue();
      }
    }
    reader.endObject();
  }
}
