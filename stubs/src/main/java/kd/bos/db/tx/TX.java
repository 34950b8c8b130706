// Stand-in for the host platform.
package kd.bos.db.tx;

/** Transactions: the store has none, so a new one is only a handle. */
public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
