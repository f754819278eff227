/*
 * Formats a price or a price range into localized text for a currency, where a negative bound
 * means that side of the range is absent.
 */
package fr.talrira.core.formatters;

import android.content.res.Resources;

import fr.talrira.core.NotNull;
import fr.talrira.core.R;

import java.text.DecimalFormat;

public class Prices {
    private static final DecimalFormat INT_FORMAT = new DecimalFormat("0");
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");
    @NotNull
    public static String format(@NotNull Resources resources, float price, @NotNull Currency currency) {
        // Whole amounts print without decimals and others with two, tested before conversion: 12
        // gives "12" and 12.5 gives "12.50"; the first "C" in the resource template is then
        // replaced by the currency sign.
        String s = (price % 1 == 0 ? INT_FORMAT : DECIMAL_FORMAT).format(price * currency.conversionRate);
        return resources.getString(currency.resId, s).replaceFirst("C", currency.sign);
    }
    @NotNull
    public static String format(@NotNull Resources resources, float min, float max, @NotNull Currency currency) {
        String s = "";
        // Both bounds negative gives an empty string; only max set gives an up-to label, only min
        // set a from label.
        if (min < 0) {
            if (max < 0) {
                s = "";
            } else {
                String pricemax = format(resources, max, currency);
                s = resources.getString(R.string.to_price, pricemax);
            }
        } else if (max < 0) {
            String pricemin = format(resources, min, currency);
            s = resources.getString(R.string.from_price, pricemin);
        } else {
            String pricemin = format(resources, min, currency);
            String pricemax = format(resources, max, currency);
            // Equal bounds print as one price instead of a range.
            s = (min == max) ? pricemin
                    : resources.getString(R.string.from_price_to_price, pricemin, pricemax);
        }
        return s;
    }
    public static enum Currency {
        /**
         * Only the euro exists, with a rate of 1, so amounts pass through unchanged.
         */
        EURO(R.string.currency_format, 			1F,			"\u20ac");
        public final float conversionRate;
        public final int resId;
        public final String sign;
        Currency(int resId, float conversionRate, @NotNull String sign) {
            this.conversionRate = conversionRate;
            this.resId = resId;
            this.sign = sign;
        }
    }
}
