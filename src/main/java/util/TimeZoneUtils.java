package util;

import java.util.TimeZone;

public final class TimeZoneUtils {
    /**
     * Hours from UTC now, e.g. 8.0 for China Standard Time or 5.5 for India.
     */
    public static double getZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }
}
