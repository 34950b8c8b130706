// Stand-in for the base module.
package kd.hdtc.hrdbs.common.util;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** Date arithmetic. */
public class DateTimeUtils {
    /** end - start in whole units: "ms", "s", "m" (minutes), "h", "d"; 0 if either is null. */
    public static long dateDiff(String unit, Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        long millis = end.getTime() - start.getTime();
        switch (unit) {
            case "ms":
                return millis;
            case "s":
                return TimeUnit.MILLISECONDS.toSeconds(millis);
            case "m":
                return TimeUnit.MILLISECONDS.toMinutes(millis);
            case "h":
                return TimeUnit.MILLISECONDS.toHours(millis);
            case "d":
                return TimeUnit.MILLISECONDS.toDays(millis);
            default:
                throw new IllegalArgumentException("dateDiff: unknown unit " + unit);
        }
    }
}
