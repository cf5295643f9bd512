/*
 * Checks that TimeUtils.printDifference prints the gap between two dates in its largest whole
 * unit, whichever date comes first.
 */
package com.dorvilix.repost.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

public class TimeUtilsTest {
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private static String ago(long millis) {
        Date now = new Date();
        return TimeUtils.printDifference(new Date(now.getTime() - millis), now);
    }

    /**
     * 3h 5min prints only 3h, 65 days prints 2m and 400 days 1y, so the smaller remainder is
     * always dropped.
     */
    @Test
    public void printsTheLargestUnit() {
        assertEquals("30s", ago(30 * 1000L));
        assertEquals("5min", ago(5 * MINUTE));
        assertEquals("3h", ago(3 * 60 * MINUTE + 5 * MINUTE));
        assertEquals("3d", ago(3 * DAY));
        assertEquals("10d", ago(10 * DAY));
        assertEquals("2m", ago(65 * DAY));
        assertEquals("1y", ago(400 * DAY));
    }

    @Test
    public void orderOfTheDatesDoesNotMatter() {
        Date now = new Date();
        assertEquals("2d", TimeUtils.printDifference(now, new Date(now.getTime() - 2 * DAY)));
    }
}
