/*
 * Checks the price and date formatters against the app's packaged string resources under
 * Robolectric, one test per formatting rule, with TestSupport.reset run after each test.
 */
package fr.talrira.core.formatters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import fr.talrira.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Prices and Dates against the packaged string resources. */
@RunWith(RobolectricTestRunner.class)
public class FormattersTest {
    /**
     * One day in milliseconds, 86,400,000, added to the current time to reach tomorrow or later
     * range ends.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void pricesDropDecimalsOfWholeAmountsOnly() {
        // A whole amount prints with no decimals, while 12.5 keeps two and prints as 12.50.
        assertEquals("12 \u20ac", Prices.format(res, 12f, Prices.Currency.EURO));
        assertEquals("12.50 \u20ac", Prices.format(res, 12.5f, Prices.Currency.EURO));
    }

    @Test
    public void priceRangesShowWhatBoundsThereAre() {
        Prices.Currency euro = Prices.Currency.EURO;
        // A bound of -1 counts as absent: only a start gives "From", only an end gives "Up to",
        // neither gives an empty string, and equal bounds print a single price.
        assertEquals("From 5 \u20ac", Prices.format(res, 5f, -1f, euro));
        assertEquals("Up to 20 \u20ac", Prices.format(res, -1f, 20f, euro));
        assertEquals("", Prices.format(res, -1f, -1f, euro));
        assertEquals("10 \u20ac", Prices.format(res, 10f, 10f, euro));
        assertEquals("5 \u20ac to 20 \u20ac", Prices.format(res, 5f, 20f, euro));
    }

    @Test
    public void datesNameTodayAndTomorrow() {
        long now = System.currentTimeMillis();
        assertEquals("TODAY", Dates.format(res, now));
        assertEquals("TOMORROW", Dates.format(res, now + DAY));
    }

    @Test
    public void dateRangesOverDaysAndTheWholeYear() {
        // The range starts three days ahead, past today and tomorrow, so both ends print as day
        // and short month.
        long from = System.currentTimeMillis() + 3 * DAY, to = from + 7 * DAY;
        SimpleDateFormat medium = new SimpleDateFormat("d MMM");
        assertEquals(medium.format(new Date(from)) + " to " + medium.format(new Date(to)), Dates.format(res, from, to));
        Calendar c = Calendar.getInstance();
        // Noon on 1 January through 31 December of the current year reads as the whole year, not
        // as two dates.
        c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1, 12, 0);
        long jan1 = c.getTimeInMillis();
        c.set(Calendar.MONTH, Calendar.DECEMBER);
        c.set(Calendar.DAY_OF_MONTH, 31);
        assertEquals("All year", Dates.format(res, jan1, c.getTimeInMillis()));
    }

    @Test
    public void anExpiredStartIsShownOnlyWhenNotIgnored() {
        long past = System.currentTimeMillis() - 10 * DAY;
        // A start ten days back with no end (0) yields null when expired starts are ignored, and
        // otherwise a "From" date.
        assertNull(Dates.format(res, past, 0L, true));
        assertEquals("From " + new SimpleDateFormat("d MMM").format(new Date(past)), Dates.format(res, past, 0L, false));
    }

    @Test
    public void unparsableDatesReadAsNoDate() {
        // An unreadable string, or a slash-separated date, gives 0 as a time and null as a date
        // instead of throwing.
        assertEquals(0L, Dates.longValue("not a date"));
        assertNull(Dates.dateValue("2026/12/01"));
    }
}
