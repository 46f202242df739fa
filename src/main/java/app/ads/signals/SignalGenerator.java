/*
 * Starts signal generation and returns the pending result. Each call to b() asks the signals
 * service for a GENERATE_SIGNALS task built from ac.c(), chains the AsyncSignalParser onto it and
 * bounds it by a number of seconds read from a flag. It then attaches a SignalCallback, so the xH
 * callback hears the outcome while the caller receives the same future.
 */
package app.ads.signals;

import adclient.FlagStore;

import com.google.android.gms.internal.ads.AC;
import com.google.android.gms.internal.ads.BC;
import com.google.android.gms.internal.ads.Ka0;
import com.google.android.gms.internal.ads.Kk0;
import com.google.android.gms.internal.ads.Ma0;
import com.google.android.gms.internal.ads.Sa0;
import com.google.android.gms.internal.ads.Sq;
import com.google.android.gms.internal.ads.bz0;
import com.google.android.gms.internal.ads.df;
import com.google.android.gms.internal.ads.mf;
import com.google.android.gms.internal.ads.rz0;
import com.google.android.gms.internal.ads.wa0;
import com.google.android.gms.internal.ads.xH;

import java.util.concurrent.TimeUnit;

public final class SignalGenerator implements bz0 {
  private final rz0 signalsServiceProvider;
  private final rz0 requestProvider;
  private final rz0 signalsProvider;
  private final rz0 callbackProvider;

  public SignalGenerator(
      rz0 signalsServiceProvider,
      rz0 requestProvider,
      rz0 signalsProvider,
      rz0 callbackProvider) {
    this.signalsServiceProvider = signalsServiceProvider;
    this.requestProvider = requestProvider;
    this.signalsProvider = signalsProvider;
    this.callbackProvider = callbackProvider;
  }

  @Override
  public final Object b() {
    Ka0 signalsService = (Sa0) this.signalsServiceProvider.b();
    // The request and signals providers are cast directly to ExecutorParserProvider and BC, so
    // they must hold those classes.
    AsyncSignalParser parser = ((ExecutorParserProvider) this.requestProvider).b();
    AC ac = ((BC) this.signalsProvider).b();
    xH callback = (xH) this.callbackProvider.b();
    // The flag store must hold an Integer for this flag, and it is read as seconds: 5 means 5
    // seconds.
    df timeoutFlag = mf.U4;
    wa0 future =
        signalsService.b(Ma0.GENERATE_SIGNALS, ac.c())
            .f(parser)
            .i(((Integer) FlagStore.getInstance().get(timeoutFlag)).intValue(), TimeUnit.SECONDS)
            .a();
    Kk0.r(future, new SignalCallback(callback), Sq.a);
    return future;
  }
}
