// Stand-in for the host platform.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/** Ids from one increasing counter of large numbers (beyond the int range, as on the platform). */
public class ID {
    private static final AtomicLong NEXT = new AtomicLong(2_000_000_000_000_000_000L);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId();
        }
        return ids;
    }

    public static String genStringId() {
        return String.valueOf(genLongId());
    }
}
