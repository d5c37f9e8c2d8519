package com.rallerel.lilootv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    /**
     * The portal's end date ("yyyy-MM-dd ...") in Launcher.DATE_FORMAT, or "" when it is not a date.
     */
    public String getExpiryDate(String deviceExpiryDate) {
        try {
            return new SimpleDateFormat(Launcher.DATE_FORMAT, Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(deviceExpiryDate));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Whole days from the first date to the second, both in Launcher.DATE_FORMAT. Dates that do not
     * parse give Long.MAX_VALUE.
     */
    public long getDaysBetweenDates(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat(Launcher.DATE_FORMAT, Locale.US);
        try {
            return Math.round((format.parse(to).getTime() - format.parse(from).getTime()) / 86400000.0);
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }
}
