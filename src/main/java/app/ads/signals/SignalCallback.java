/*
 * Relays the outcome of an asynchronous signals result to an xH callback.
 */
package app.ads.signals;

import com.google.android.gms.internal.ads.Gk0;
import com.google.android.gms.internal.ads.xH;

final class SignalCallback implements Gk0 {
  final xH callback;

  SignalCallback(xH callback) {
    this.callback = callback;
  }

  @Override
  public final void a(Throwable t) {
    // Only the failure's message is forwarded, and it may be null.
    this.callback.q1(t.getMessage());
  }

  @Override
  public final void c(Object obj) {
    this.callback.p1((SignalsResponse) obj);
  }
}
