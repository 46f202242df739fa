/*
 * STAND-IN for an internal type of Google's Mobile Ads SDK (not served here), with only the
 * members that the app's copies of SDK code call. It does no ad work.
 */
package futures;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

// The SDK's future.
public class FutureResult {
    private final CompletableFuture<Object> value = new CompletableFuture<>();

    public void complete(Object result) {
        value.complete(result);
    }

    public void fail(Throwable t) {
        value.completeExceptionally(t);
    }

    public Object get() throws InterruptedException, ExecutionException {
        return value.get();
    }
}
