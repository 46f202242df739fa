package app.ads.signals;

/**
 * The component whose signals ExecutorSignalProvider hands on.
 */
public class SignalsComponent {
}
