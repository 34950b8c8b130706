// Stand-in for the host platform.
package kd.bos.db.tx;

/** A transaction handle; it records a rollback request and its closing (the store writes at once). */
public class TXHandle implements AutoCloseable {
    private boolean rollback;
    private boolean closed;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "TXHandle[rollback=" + rollback + ", closed=" + closed + "]";
    }
}
