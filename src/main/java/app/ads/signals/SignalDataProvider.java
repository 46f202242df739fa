/*
 * Exposes the data held by a SignalsModule as a provider. The data is read anew on each call and
 * passed to jz0.b before it is returned.
 */
package app.ads.signals;

import com.google.android.gms.internal.ads.bz0;
import com.google.android.gms.internal.ads.jd;
import com.google.android.gms.internal.ads.jz0;

public final class SignalDataProvider implements bz0 {
  private final SignalsModule signalProvider;

  public SignalDataProvider(SignalsModule signalProvider) {
    this.signalProvider = signalProvider;
  }

  @Override
  public final Object b() {
    jd data = this.signalProvider.getData();
    jz0.b(data);
    return data;
  }
}
