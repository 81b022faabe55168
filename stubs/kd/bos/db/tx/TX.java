/*
 * Stand-in for the platform's transaction scope over the in-memory store: required() joins the
 * thread's open transaction, requiresNew() starts one of its own.
 */
package kd.bos.db.tx;

public class TX {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle handle = new TXHandle(CURRENT.get());
        CURRENT.set(handle);
        return handle;
    }

    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(null);
        handle.previous = CURRENT.get();
        CURRENT.set(handle);
        return handle;
    }

    static void end(TXHandle handle, TXHandle outer) {
        CURRENT.set(handle.previous != null ? handle.previous : outer);
    }
}
