/*
 * Sorts orderdet records newest first by turning each record's timestamp, read as seconds, into a
 * Date and comparing the two.
 */
package com.healthcare.octahealth;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class CustomComparator implements Comparator<orderdet> {
    @Override
    public int compare(orderdet o1, orderdet o2) {
        Calendar cal1 = Calendar.getInstance(Locale.ENGLISH);
        // The timestamp is multiplied by 1000 because Calendar takes milliseconds. A value of 60
        // becomes 60000 ms, one minute after the epoch.
        cal1.setTimeInMillis((Long.valueOf(o1.getTimestamp()) * 1000L));
        Date date1 = cal1.getTime();

        Calendar cal2 = Calendar.getInstance(Locale.ENGLISH);
        cal2.setTimeInMillis((Long.valueOf(o2.getTimestamp()) * 1000L));
        Date date2 = cal2.getTime();

        // Comparing the second date to the first reverses the natural order, so the later
        // timestamp sorts ahead.
        return date2.compareTo(date1);
    }
}
