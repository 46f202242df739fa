package app.datastore;

import L.a_2;
import L.b_2;
import X3.d_2;

public final class RethrowHandler implements b_2 {
    @Override
    public Object a(a_2 exception, d_2 continuation) {
        // Every failure is passed on unchanged; this handler never returns a value of its own.
        throw sneakyThrow(exception);
    }

    // Rethrows the exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
