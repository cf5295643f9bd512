package com.dorvilix.repost.common.utils;

import java.util.Date;

import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Describes the gap between two dates as a single compact unit: the largest nonzero of years,
 * months, days, hours or minutes, otherwise seconds.
 */
public class TimeUtils {

    public static String printDifference(Date startDate, Date endDate) {

        Interval interval;
        // Orders the two instants so the Interval starts no later than it ends, which makes the
        // argument order irrelevant.
        if (startDate.getTime() > endDate.getTime()) {
            interval = new Interval(endDate.getTime(), startDate.getTime());
        } else {
            interval = new Interval(startDate.getTime(), endDate.getTime());
        }
        // This period type has no weeks field, so a 10-day gap reads "10d". Smaller units are
        // dropped: 1 day 5 hours gives "1d".
        Period period = interval.toPeriod(PeriodType.yearMonthDayTime());
        String result = "";
        if (period.getYears() > 0) {
            result = period.getYears() + "y";
        } else if (period.getMonths() > 0) {
            result = period.getMonths() + "m";
        } else if (period.getDays() > 0) {
            result = period.getDays() + "d";
        } else if (period.getHours() > 0) {
            result = period.getHours() + "h";
        } else if (period.getMinutes() > 0) {
            result = period.getMinutes() + "min";
        } else {
            // Gaps under a minute, including equal dates, end here. Equal dates give "0s".
            result = period.getSeconds() + "s";
        }

        return result;

    }

}
