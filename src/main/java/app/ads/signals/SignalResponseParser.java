/*
 * Parses a raw signals response into a SignalsResponse and records the JSON of the request that
 * produced it.
 */
package app.ads.signals;

import adclient.ClientComponents;

import futures.FutureResult;

import android.util.JsonReader;

import com.google.android.gms.internal.ads.BR;
import com.google.android.gms.internal.ads.Do;
import com.google.android.gms.internal.ads.Kk0;
import com.google.android.gms.internal.ads.qk0;

import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;

public final class SignalResponseParser implements qk0 {
  public final Do request;

  public SignalResponseParser(Do request) {
    this.request = request;
  }

  @Override
  public final FutureResult b(Object obj) throws IOException {
    BR br = (BR) obj;
    // The stream from br.b() is read as JSON through an InputStreamReader using the default
    // charset, and br.a() is passed alongside.
    SignalsResponse signalsResponse =
        new SignalsResponse(new JsonReader(new InputStreamReader(br.b())), br.a());
    try {
      signalsResponse.requestJson = ClientComponents.jsonConverter().toJson(request.m).toString();
    } catch (JSONException e) {
      signalsResponse.requestJson = "{}";
    }
    return Kk0.h(signalsResponse);
  }
}
