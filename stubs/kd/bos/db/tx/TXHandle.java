/*
 * Stand-in for the platform's transaction handle. The outermost handle of a thread keeps a copy
 * of the in-memory store and puts it back on close when any handle of the thread was marked for
 * rollback.
 */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class TXHandle implements AutoCloseable {

    private final TXHandle outer;
    private final Map<String, Map<Object, DynamicObject>> snapshot;
    private boolean rollback;
    private boolean closed;
    TXHandle previous;

    TXHandle(TXHandle outer) {
        this.outer = outer;
        this.snapshot = outer == null ? DataStore.snapshot() : null;
    }

    public void markRollback() {
        if (outer != null) {
            outer.markRollback();
        }
        rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.end(this, outer);
        if (outer == null && rollback) {
            DataStore.restore(snapshot);
        }
    }
}
