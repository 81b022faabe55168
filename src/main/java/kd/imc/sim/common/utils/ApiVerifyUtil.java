/*
 * Tax rates an interface call may give, in their three spellings.
 */
package kd.imc.sim.common.utils;

import java.math.BigDecimal;

public class ApiVerifyUtil {

    private static final String[] PERCENT_TAX_RATE = {"0%", "1%", "1.5%", "3%", "5%", "6%", "9%", "10%", "11%", "13%", "16%", "17%"};
    /**
     * Unlike the other two lists, this one has no entry for 1.5.
     */
    private static final String[] INT_TAX_RATE = {"0", "1", "3", "5", "6", "9", "10", "11", "13", "16", "17"};
    private static final String[] FLOAT_TAX_RATE = {"0", "0.01", "0.015", "0.03", "0.05", "0.06", "0.09", "0.1", "0.11", "0.13", "0.16", "0.17"};

    /**
     * Each getter returns a copy, so a caller that changes the returned array does not change the
     * lists this class matches against.
     */
    public static String[] getPercentTaxRate() {
        return PERCENT_TAX_RATE.clone();
    }

    public static String[] getIntTaxRate() {
        return INT_TAX_RATE.clone();
    }

    public static String[] getFloatTaxRate() {
        return FLOAT_TAX_RATE.clone();
    }

    /** The listed spelling of a rate equal in value to the given one ("0.130" gives "0.13", "13.0%" gives "13%"); the rate itself when none is. */
    public static String getStandardTaxRateOrOriginalValue(String rate) {
        if (rate == null) {
            return null;
        }
        // A trailing "%" chooses the percent list; the number before it is compared by value, so
        // "13.0%" matches "13%".
        boolean percent = rate.trim().endsWith("%");
        String number = percent ? rate.trim().substring(0, rate.trim().length() - 1) : rate.trim();
        BigDecimal value;
        try {
            value = new BigDecimal(number);
        } catch (NumberFormatException e) {
            // Text that is not a number is returned exactly as given, untrimmed.
            return rate;
        }
        // Without "%", values of 1 or more are matched against the whole-number list and smaller
        // ones against the decimal list: "13.0" gives "13", "0.130" gives "0.13", "1" gives "1"
        // rather than "0.01", and "1.5" matches nothing.
        String[] candidates = percent ? PERCENT_TAX_RATE : value.compareTo(BigDecimal.ONE) >= 0 ? INT_TAX_RATE : FLOAT_TAX_RATE;
        for (String candidate : candidates) {
            String candidateNumber = percent ? candidate.substring(0, candidate.length() - 1) : candidate;
            if (new BigDecimal(candidateNumber).compareTo(value) == 0) {
                return candidate;
            }
        }
        // No equal rate in the chosen list, as for "1.5" or "8%", returns the original string
        // untrimmed.
        return rate;
    }
}
