/*
 * Whether an invoice is an all-electronic paper invoice (its iselepaper flag is "1" or true).
 */
package kd.imc.bdm.common.helper;

public class AllEleAuthHelper {

    public static boolean isElePaper(Object isElePaper) {
        return "1".equals(String.valueOf(isElePaper)) || Boolean.TRUE.equals(isElePaper);
    }
}
