/*
 * Splits the combined texts of invoices: "address phone" and "bank account".
 */
package kd.imc.bdm.common.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class AddressSplitHelper {

    /** A phone number at the end: digits, possibly with an area code joined by "-". */
    private static final Pattern TRAILING_PHONE = Pattern.compile("^(.*?)\\s*((?:\\d{3,4}-)?\\d{7,12}(?:-\\d{1,6})?)$");
    /** An account number at the end: digits, possibly grouped by spaces or "-". */
    private static final Pattern TRAILING_ACCOUNT = Pattern.compile("^(.*?)\\s*(\\d[\\d -]*\\d)$");

    /** (address, phone); a text without a trailing phone is all address, and a blank one gives ("", ""). */
    public static Pair<String, String> splitAddressAndTel(String addressAndTel) {
        return split(addressAndTel, TRAILING_PHONE);
    }

    /** (bank name, account number); a text without a trailing number is all bank name, and a blank one gives ("", ""). */
    public static Pair<String, String> splitBankAndName(String bankAndAccount) {
        return split(bankAndAccount, TRAILING_ACCOUNT);
    }

    private static Pair<String, String> split(String text, Pattern trailing) {
        if (text == null || text.trim().isEmpty()) {
            return Pair.of("", "");
        }
        Matcher matcher = trailing.matcher(text.trim());
        return matcher.matches() ? Pair.of(matcher.group(1).trim(), matcher.group(2).trim()) : Pair.of(text.trim(), "");
    }
}
