/*
 * Exposes the signal string of a SignalsModule as a provider. The string is read on each call and
 * passed to jz0.b before it is returned.
 */
package app.ads.signals;

import com.google.android.gms.internal.ads.bz0;
import com.google.android.gms.internal.ads.jz0;

public final class SignalStringProvider implements bz0 {
  private final SignalsModule stringProvider;

  public SignalStringProvider(SignalsModule stringProvider) {
    this.stringProvider = stringProvider;
  }

  @Override
  public final Object b() {
    String value = this.stringProvider.getSignalString();
    jz0.b(value);
    return value;
  }
}
