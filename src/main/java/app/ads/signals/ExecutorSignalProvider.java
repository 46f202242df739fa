/*
 * Supplies a ZG that joins the component from the stored provider with the executor held in Sq.a.
 */
package app.ads.signals;

import com.google.android.gms.internal.ads.Sq;
import com.google.android.gms.internal.ads.Vk0;
import com.google.android.gms.internal.ads.ZG;
import com.google.android.gms.internal.ads.bz0;
import com.google.android.gms.internal.ads.jz0;
import com.google.android.gms.internal.ads.rz0;

public final class ExecutorSignalProvider implements bz0 {
  private final rz0 componentProvider;

  public ExecutorSignalProvider(rz0 componentProvider, rz0 signalProvider) {
    this.componentProvider = componentProvider;
  }

  @Override
  public final Object b() {
    // This provider must yield a SignalsComponent. The executor paired with it always comes from
    // Sq.a.
    SignalsComponent component = (SignalsComponent) this.componentProvider.b();
    Vk0 executor = Sq.a;
    jz0.b(executor);
    // Each call builds a new ZG around the provider's current value, so nothing is cached between
    // calls.
    return new ZG(component, executor);
  }
}
