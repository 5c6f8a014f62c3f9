/*
 * Formats a calendar date as year-month-day, with month and day padded to two digits, passing the
 * string through the Slots stash and taking it back out.
 */
package unnamed;

import java.util.Calendar;

import misc.Slots;

/**
 * Utility class for formatting date values.
 */
public final class DateFormatter {

    /**
     * Formats the date as a string in format
     * yyyy-mm-dd.
     */
    public static final String format(Calendar calendar) {
        int index = DateFormatter.formatIndex(calendar);
        Object[] objectArray = Slots.slots;
        Object timeString;
        timeString = objectArray[index];
        // The slot is cleared after reading, so it no longer holds the string.
        objectArray[index] = null;
        return (String)timeString;
    }


    private static final int formatIndex(Calendar calendar) {
        StringBuffer dateBuffer = new StringBuffer(10);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        dateBuffer.append(year).append("-");
        // Calendar.MONTH counts from 0, so month below 9 means the printed month + 1 is below 10;
        // for example, March is 2 and prints as 03.
        if (month < 9) {
            dateBuffer.append('0');
        }
        dateBuffer.append(month + 1).append("-");
        if (day < 10) {
            dateBuffer.append('0');
        }
        dateBuffer.append(day);
        return Slots.stash(dateBuffer.toString());
    }

}
