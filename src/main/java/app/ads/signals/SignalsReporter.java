package app.ads.signals;

/**
 * Receives the reports of the signal tasks.
 */
public class SignalsReporter {
}
