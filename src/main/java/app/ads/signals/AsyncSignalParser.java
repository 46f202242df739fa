/*
 * Turns a request into a parsed signals result on a given executor.
 */
package app.ads.signals;

import futures.FutureResult;

import com.google.android.gms.internal.ads.Do;
import com.google.android.gms.internal.ads.Kk0;
import com.google.android.gms.internal.ads.UQ;
import com.google.android.gms.internal.ads.qk0;

import java.util.concurrent.Executor;

public final class AsyncSignalParser implements qk0 {
  private final Executor executor;
  private final UQ parserProvider;

  public AsyncSignalParser(Executor executor, UQ parserProvider) {
    this.executor = executor;
    this.parserProvider = parserProvider;
  }

  /**
   * The input must be a Do. It goes to parserProvider.c, and that result is handed to Kk0.n with a
   * SignalResponseParser bound to the same request, running on the stored executor.
   */
  @Override
  public final FutureResult b(Object obj) {
    Do request = (Do) obj;
    return Kk0.n(this.parserProvider.c(request), new SignalResponseParser(request), this.executor);
  }
}
