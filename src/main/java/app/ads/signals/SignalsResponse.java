/*
 * Carries a public, mutable requestJson string that callers read and set directly.
 */
package app.ads.signals;

import android.util.JsonReader;

/**
 * A signals response, with the JSON of the request that it answers.
 */
public final class SignalsResponse {
  public String requestJson;

  public SignalsResponse(JsonReader reader, Object extras) {
  }
}
