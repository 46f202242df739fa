/*
 * Bundles three values fixed at construction: a jd, a string and an untyped object. Each getter
 * hands its value back unchanged, and nothing here reads or checks them.
 */
package app.ads.signals;

import com.google.android.gms.internal.ads.jd;

/**
 * Supplies the signal data, its text and its value to the providers.
 */
public final class SignalsModule {
  private final jd data;
  private final String signalString;
  private final Object value;

  public SignalsModule(jd data, String signalString, Object value) {
    this.data = data;
    this.signalString = signalString;
    this.value = value;
  }

  public jd getData() {
    return data;
  }

  public String getSignalString() {
    return signalString;
  }

  public Object getValue() {
    return value;
  }
}
