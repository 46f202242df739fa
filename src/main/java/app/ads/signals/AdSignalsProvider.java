/*
 * Assembles a SignalsService from a set of injected providers. The constructor only stores the
 * providers. Each call to b() then reads one value from each of them and passes the values,
 * together with the executor held in Sq.a, to a new SignalsService, so every call yields a fresh
 * service. Several providers are not read through b() but cast to a concrete type first, so the
 * wiring that builds this class must supply objects of exactly those types.
 */
package app.ads.signals;

import android.content.Context;

import com.google.android.gms.internal.ads.Fu;
import com.google.android.gms.internal.ads.J9;
import com.google.android.gms.internal.ads.N80;
import com.google.android.gms.internal.ads.Pf;
import com.google.android.gms.internal.ads.Sq;
import com.google.android.gms.internal.ads.Tu;
import com.google.android.gms.internal.ads.Ub0;
import com.google.android.gms.internal.ads.Vk0;
import com.google.android.gms.internal.ads.bz0;
import com.google.android.gms.internal.ads.j90;
import com.google.android.gms.internal.ads.jz0;
import com.google.android.gms.internal.ads.rz0;
import com.google.android.gms.internal.ads.uO;
import com.google.android.gms.internal.ads.zu;

import java.util.concurrent.ScheduledExecutorService;

public final class AdSignalsProvider implements bz0 {
  private final rz0 adLoaderProvider;
  private final rz0 contextProvider;
  private final rz0 eventProvider;
  private final rz0 configProvider;
  private final rz0 executorProvider;
  private final rz0 sessionProvider;
  private final rz0 adUnitProvider;
  private final rz0 requestProvider;
  private final rz0 placementProvider;
  private final rz0 networkProvider;
  private final rz0 reporterProvider;

  public AdSignalsProvider(
      rz0 adLoaderProvider,
      rz0 contextProvider,
      rz0 eventProvider,
      rz0 configProvider,
      rz0 backgroundExecutorProvider,
      rz0 executorProvider,
      rz0 sessionProvider,
      rz0 adUnitProvider,
      rz0 requestProvider,
      rz0 placementProvider,
      rz0 networkProvider,
      rz0 reporterProvider) {
    this.adLoaderProvider = adLoaderProvider;
    this.contextProvider = contextProvider;
    this.eventProvider = eventProvider;
    this.configProvider = configProvider;
    this.executorProvider = executorProvider;
    this.sessionProvider = sessionProvider;
    this.adUnitProvider = adUnitProvider;
    this.requestProvider = requestProvider;
    this.placementProvider = placementProvider;
    this.networkProvider = networkProvider;
    this.reporterProvider = reporterProvider;
  }

  /**
   * The argument order here must match the SignalsService constructor. The providers for the
   * context, request and placement are cast to Fu, Tu and Pf and read through their own methods,
   * so any other rz0 in those slots throws ClassCastException. The remaining providers are read
   * through b() and their results cast, which fails the same way on a wrong type.
   */
  @Override
  public final Object b() {
    zu adLoader = (zu) this.adLoaderProvider.b();
    Context context = ((Fu) this.contextProvider).a();
    J9 event = (J9) this.eventProvider.b();
    j90 config = (j90) this.configProvider.b();
    Vk0 backgroundExecutor = Sq.a;
    jz0.b(backgroundExecutor);
    return new SignalsService(
        adLoader,
        context,
        event,
        config,
        backgroundExecutor,
        (ScheduledExecutorService) this.executorProvider.b(),
        (uO) this.sessionProvider.b(),
        (Ub0) this.adUnitProvider.b(),
        ((Tu) this.requestProvider).a(),
        ((Pf) this.placementProvider).b(),
        (N80) this.networkProvider.b(),
        (SignalsReporter) this.reporterProvider.b());
  }
}
