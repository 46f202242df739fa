/*
 * Exposes the value of a SignalsModule as a provider. The value is read on each call and returned
 * as is.
 */
package app.ads.signals;

import com.google.android.gms.internal.ads.bz0;

public final class SignalValueProvider implements bz0 {
  private final SignalsModule valueProvider;

  public SignalValueProvider(SignalsModule valueProvider) {
    this.valueProvider = valueProvider;
  }

  @Override
  public final Object b() {
    return this.valueProvider.getValue();
  }
}
