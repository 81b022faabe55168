/*
 * Format rules of mail addresses and taxpayer numbers.
 */
package kd.imc.bdm.common.util;

import java.util.regex.Pattern;

/**
 * Checks mail addresses and taxpayer numbers against fixed patterns, and a null input fails each
 * check.
 */
public class RegexUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** 纳税人识别号：15、17、18 或 20 位数字和大写字母 */
    private static final Pattern NSRSBH = Pattern.compile("^([0-9A-Z]{15}|[0-9A-Z]{17,18}|[0-9A-Z]{20})$");

    /**
     * Spaces around a mail address are trimmed before matching, but a taxpayer number must match
     * exactly as given.
     */
    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isNsrsbh(String taxNo) {
        return taxNo != null && NSRSBH.matcher(taxNo).matches();
    }
}
