package com.lantatix.login.hadia.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {
    // Server dates are ISO-like ("yyyy-MM-ddTHH:mm:ss", sortable as text); parsing reads a prefix,
    // so fractions of a second are skipped and a bare date still parses.
    private static final String[] FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    /** Relative text such as "5 minutes ago"; "" for null, the input itself when unparseable. */
    public static String getAgo(String date) {
        if (date == null) return "";
        for (String format : FORMATS) {
            try {
                // Parsing uses the device's time zone. The formatter is built on each call and
                // never shared.
                long time = new SimpleDateFormat(format, Locale.US).parse(date).getTime();
                long now = System.currentTimeMillis();
                // Anything under a minute old reads "just now", and so does a date ahead of the
                // clock, because the difference is negative.
                if (now - time < DateUtils.MINUTE_IN_MILLIS) return "just now";
                return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
            } catch (ParseException e) {
                // try the next format
            }
        }
        // The caller gets the raw text back, never an empty string.
        return date;
    }
}
