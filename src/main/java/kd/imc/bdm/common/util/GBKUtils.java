/*
 * Lengths in GBK bytes, as the tax authority counts them: a Chinese character is two bytes.
 */
package kd.imc.bdm.common.util;

import java.nio.charset.Charset;

public class GBKUtils {

    private static final Charset GBK = Charset.forName("GBK");

    public static int getGBKLength(String text) {
        return text == null ? 0 : text.getBytes(GBK).length;
    }

    /** The longest head of the text that fits in the given number of GBK bytes. */
    public static String cutGBKString(String text, int maxLength) {
        if (text == null || getGBKLength(text) <= maxLength) {
            return text;
        }
        StringBuilder cut = new StringBuilder();
        int length = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            String one = new String(Character.toChars(codePoint));
            length += getGBKLength(one);
            if (length > maxLength) {
                break;
            }
            cut.append(one);
            i += Character.charCount(codePoint);
        }
        return cut.toString();
    }
}
