/*
 * Extends Sa0 and keeps four of its twelve constructor arguments in package-private final fields
 * for code in this package: the context, the Vk0 executor, the scheduler and the reporter.
 */
package app.ads.signals;

import android.content.Context;

import com.google.android.gms.internal.ads.J9;
import com.google.android.gms.internal.ads.N80;
import com.google.android.gms.internal.ads.Sa0;
import com.google.android.gms.internal.ads.Ub0;
import com.google.android.gms.internal.ads.Vk0;
import com.google.android.gms.internal.ads.j90;
import com.google.android.gms.internal.ads.uO;
import com.google.android.gms.internal.ads.zu;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The service that runs the signal tasks, built by AdSignalsProvider from its parts.
 */
public final class SignalsService extends Sa0 {
  final Context context;
  final Vk0 executor;
  /**
   * A ScheduledExecutorService, so work can run after a delay or repeatedly, beside the Vk0
   * executor.
   */
  final ScheduledExecutorService scheduler;
  final SignalsReporter reporter;

  public SignalsService(zu adLoader, Context context, J9 event, j90 config, Vk0 executor,
      ScheduledExecutorService scheduler, uO session, Ub0 adUnit, Object request, Object placement,
      N80 network, SignalsReporter reporter) {
    this.context = context;
    this.executor = executor;
    this.scheduler = scheduler;
    this.reporter = reporter;
  }
}
