/*
 * DataStore corruption handler that never recovers: handleCorruption rethrows the received
 * CorruptionException unchanged.
 */
package app.datastore;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;
import kotlin.coroutines.Continuation;

public final class RethrowHandler implements CorruptionHandler {
    @Override
    public Object handleCorruption(CorruptionException exception, Continuation continuation) {
        // Writing throw here satisfies the compiler's need for a return value, since sneakyThrow
        // always throws before returning.
        throw sneakyThrow(exception);
    }

    // Rethrows the exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no check happens and the checked exception
        // passes through as is.
        throw (T) thrown;
    }
}
