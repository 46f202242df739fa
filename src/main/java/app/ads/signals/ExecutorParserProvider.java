/*
 * Builds an AsyncSignalParser that pairs the executor held in Sq.a with a parser taken from the
 * stored provider.
 */
package app.ads.signals;

import com.google.android.gms.internal.ads.Sq;
import com.google.android.gms.internal.ads.UQ;
import com.google.android.gms.internal.ads.VQ;
import com.google.android.gms.internal.ads.Vk0;
import com.google.android.gms.internal.ads.bz0;
import com.google.android.gms.internal.ads.jz0;
import com.google.android.gms.internal.ads.rz0;

public final class ExecutorParserProvider implements bz0 {
  private final rz0 parserProvider;

  public ExecutorParserProvider(rz0 signalProvider, rz0 parserProvider) {
    this.parserProvider = parserProvider;
  }

  /**
   * Creates a new parser on every call. The stored provider is cast to VQ, so it must be one.
   */
  @Override
  public final AsyncSignalParser b() {
    Vk0 executor = Sq.a;
    jz0.b(executor);
    UQ parser = ((VQ) this.parserProvider).b();
    return new AsyncSignalParser(executor, parser);
  }
}
