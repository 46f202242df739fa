package app.datastore;

import L.a_2;
import L.b_2;
import X3.d_2;

import f4.l_2;

public final class ProduceDataHandler implements b_2 {
    public ProduceDataHandler(l_2 produceNewData) {
        g4.l_2.e(produceNewData, "produceNewData");
        this.produceData = produceNewData;
    }

    private final l_2 produceData;

    @Override
    public Object a(a_2 exception, d_2 continuation) {
        // Whatever produceData returns for the exception becomes this handler's result, in place
        // of a rethrow.
        return produceData.j(exception);
    }
}
