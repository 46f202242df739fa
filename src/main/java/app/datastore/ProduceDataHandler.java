/*
 * DataStore corruption handler that delegates to the supplied function: handleCorruption passes
 * the CorruptionException to it and returns whatever the function yields as the replacement data.
 */
package app.datastore;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;
import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

public final class ProduceDataHandler implements CorruptionHandler {
    public ProduceDataHandler(Function1 produceNewData) {
        // A null function is rejected here at construction, so handleCorruption never has to check
        // it.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(produceNewData, "produceNewData");
        this.produceData = produceNewData;
    }

    private final Function1 produceData;

    @Override
    public Object handleCorruption(CorruptionException exception, Continuation continuation) {
        return produceData.invoke(exception);
    }
}
