/*
 * Converts between epoch milliseconds, Date objects and "yyyy-MM-dd" strings, and builds localized
 * labels for a single date or a date range relative to the current day. Day comparisons round-trip
 * a timestamp through its day string and parse it back to local midnight, then divide by the
 * milliseconds in a day, so two times on the same calendar day give the same index. A value of
 * zero or below means no date throughout: parse failures yield 0 or null, and the range formatters
 * treat non-positive bounds as open ends. Labels come from string resources, in dense and
 * non-dense wording variants.
 */
package fr.talrira.core.formatters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import fr.talrira.core.NotNull;
import fr.talrira.core.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Dates {
    /**
     * 86,400,000 ms; dividing local midnights by it yields comparable day indexes.
     */
    private static final int MILLIS_IN_A_DAY = 24 * 3600 * 1000;
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat SQL_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat NO_DAY_FORMAT = new SimpleDateFormat("MMMM yyyy");
    /**
     * Returns 0, the shared no-date value, when the string does not parse.
     */
    public static long longValue(@NotNull String date) {
        try {
            return SQL_FORMAT.parse(date).getTime();
        } catch (Exception ignored) {}
        return 0L;
    }
    /**
     * Same parse as longValue but returns null on failure, so callers chaining getTime() need a
     * parseable string.
     */
    public static Date dateValue(@NotNull String date) {
        try {
            return SQL_FORMAT.parse(date);
        } catch (Exception ignored) {}
        return null;
    }
    @NotNull
    public static String format(@NotNull Date date) {
        return SQL_FORMAT.format(date);
    }
    @NotNull
    public static String format(long date) {
        // Zero means no date elsewhere in this class, so it is rejected rather than formatted as
        // the epoch.
        if (date == 0L) {
            throw new IllegalArgumentException();
        }
        return SQL_FORMAT.format(new Date(date));
    }
    @NotNull
    public static String formatMonthAndYear(@NotNull Date date) {
        String s = NO_DAY_FORMAT.format(date);
        // Upper-cases only the first character of the month text, leaving the rest as the locale
        // produced it.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }
    @NotNull
    public static String format(@NotNull Context context, @NotNull Date date) {
        return android.text.format.DateFormat.getMediumDateFormat(context).format(date);
    }
    public static String format(@NotNull Resources resources, long date) {
        DateFormat dformat = getMediumDateFormat(resources, true);
        long ddate = days(date);
        // Today's day index, found by formatting the current time to its day string and parsing it
        // back to local midnight.
        long now = dateValue(format(System.currentTimeMillis())).getTime() / MILLIS_IN_A_DAY;
        // Today or tomorrow gives the upper-cased word; any other day, past or future, gives the
        // on-date text with the year.
        return ddate == now ? resources.getString(R.string.today).toUpperCase()
                : ddate == now + 1 ? resources.getString(R.string.tomorrow).toUpperCase()
                : resources.getString(R.string.on_date, dformat.format(new Date(date)));
    }
    /**
     * Same as the previous method except that a day other than today or tomorrow is just the date
     * with its year, without the on-date wording.
     */
    public static String format2(@NotNull Resources resources, long date) {
        DateFormat dformat = getMediumDateFormat(resources, true);
        long ddate = days(date);
        long now = dateValue(format(System.currentTimeMillis())).getTime() / MILLIS_IN_A_DAY;
        return ddate == now ? resources.getString(R.string.today).toUpperCase()
                : ddate == now + 1 ? resources.getString(R.string.tomorrow).toUpperCase()
                : dformat.format(new Date(date));
    }
    public static boolean isSameDay(long date1, long date2) {
        // Non-positive values never match, even two zeros.
        return date1 > 0 && date2 > 0 && days(date1) == days(date2);
    }
    public static String format(@NotNull Resources resources, long from, long to) {
        return format(resources, from, to, true);
    }
    public static String format2(@NotNull Resources resources, long from, long to) {
        // Non-dense wording with ignoreIfExpired forced true, like the dense three-argument form.
        return format(resources, from, to, true, false);
    }
    public static String format(@NotNull Resources resources, long from, long to, boolean ignoreIfExpired) {
        return format(resources, from, to, ignoreIfExpired, true);
    }
    private static long days(long date) {
        if (date > 0) {
            // Example: a time of 14:30 formats to its day string, parses back to that day's local
            // midnight, and integer division gives the day index; non-positive inputs pass through
            // unchanged so they stay non-positive.
            String d = format(date);
            return dateValue(d).getTime() / MILLIS_IN_A_DAY;
        } else {
            return date;
        }
    }
    private static boolean allyear(long from, long to) {
        if (from > 0 && to > 0) {
            final String todayYear = format(System.currentTimeMillis()).substring(0, 4);
            // True only for exactly 1 January to 31 December of the current year, compared as day
            // strings, so the time of day on those dates does not matter.
            return format(from).equals(todayYear + "-01-01") && format(to).equals(todayYear + "-12-31");
        } else {
            return false;
        }
    }
    private static String format(@NotNull Resources resources, long from, long to, boolean ignoreIfExpired, boolean dense) {
        // A range covering the whole current year returns the all-year label before any other case
        // is tried.
        if (allyear(from, to)) {
            return resources.getString(R.string.all_year);
        }
        String text = null;
        long dfromDays = days(from);
        long dtoDays = days(to);
        long now = dateValue(format(System.currentTimeMillis())).getTime() / MILLIS_IN_A_DAY;
        // A start date is used when set and either today or later, or when expired starts are
        // allowed; with ignoreIfExpired true, a past start falls through to the until branch below
        // as if unset.
        if (dfromDays > 0 && (dfromDays >= now || !ignoreIfExpired)) {
            if (dtoDays <= 0) {
                if (dfromDays == now) {
                    text = resources.getString(dense ? R.string.from_today : R.string.from_today_2);
                } else if (dfromDays == now + 1) {
                    text = resources.getString(dense ? R.string.from_tomorrow : R.string.from_tomorrow_2);
                } else {
                    DateFormat dformat = getMediumDateFormat(resources, !dense);
                    text = resources.getString(dense ? R.string.from_date : R.string.from_date_2, dformat.format(new Date(from)));
                }
            } else {
                if (dfromDays == now) {
                    // A range that begins and ends today collapses to the upper-cased today word
                    // in either density.
                    if (dtoDays == now) {
                        text = resources.getString(R.string.today).toUpperCase();
                    } else if (dtoDays == now + 1) {
                        text = resources.getString(dense ? R.string.from_today_until_tomorrow
                                : R.string.from_today_until_tomorrow_2);
                    } else {
                        DateFormat dformat = getMediumDateFormat(resources, !dense);
                        text = resources.getString(dense ? R.string.from_today_until_date : R.string.from_today_until_date_2,
                                dformat.format(new Date(to)));
                    }
                } else if (dfromDays == now + 1) {
                    if (dtoDays == now + 1) {
                        text = resources.getString(R.string.tomorrow).toUpperCase();
                    } else {
                        DateFormat dformat = getMediumDateFormat(resources, !dense);
                        text = resources.getString(dense ? R.string.from_tomorrow_until_date : R.string.from_tomorrow_until_date_2,
                                dformat.format(new Date(to)));
                    }
                } else {
                    // Start after tomorrow, or in the past when expired starts are allowed; the
                    // same day for both bounds gives a single on-date label.
                    DateFormat dformat = getMediumDateFormat(resources, !dense);
                    if (dfromDays == dtoDays) {
                        text = resources.getString(dense ? R.string.on_date : R.string.on_date_2, dformat.format(new Date(from)));
                    } else {
                        text = resources.getString(dense ? R.string.from_date_until_date : R.string.from_date_until_date_2,
                                dformat.format(new Date(from)), dformat.format(new Date(to)));
                    }
                }
            }
        } else if (dtoDays > 0 && dtoDays >= now) {
            if (dtoDays == now) {
                text = resources.getString(dense ? R.string.until_today : R.string.until_today_2);
            } else if (dtoDays == now + 1) {
                text = resources.getString(dense ? R.string.until_tomorrow : R.string.until_tomorrow_2);
            } else {
                DateFormat dformat = getMediumDateFormat(resources, !dense);
                text = resources.getString(dense ? R.string.until_date : R.string.until_date_2,
                        dformat.format(new Date(to)));
            }
        }
        // Null when neither bound yields text, for instance both unset, or both in the past with
        // ignoreIfExpired true.
        return text;
    }
    @SuppressLint("SimpleDateFormat")
    private static DateFormat getMediumDateFormat(Resources resources, boolean year) {
        // Builds a new formatter on each call from a localized pattern resource; the with-year
        // pattern serves non-dense range labels and the single-date formatters.
        return new SimpleDateFormat(resources.getString(year ? R.string.medium_date_format_with_year : R.string.medium_date_format));
    }
}
