// Stand-in for the host platform.
package kd.bos.dlock;

import java.util.HashMap;
import java.util.Map;

/** A lock by name within this process; closing releases it. */
public class DLock implements AutoCloseable {
    private static final Map<String, DLock> HELD = new HashMap<>();
    private final String name;

    private DLock(String name) {
        this.name = name;
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    /** Takes the lock if nobody else holds it; does not wait. */
    public boolean tryLock() {
        synchronized (HELD) {
            DLock holder = HELD.putIfAbsent(name, this);
            return holder == null || holder == this;
        }
    }

    public void unlock() {
        synchronized (HELD) {
            HELD.remove(name, this);
        }
    }

    @Override
    public void close() {
        unlock();
    }
}
