/*
 * Random text of digits and/or letters.
 */
package kd.imc.bdm.common.util;

import java.security.SecureRandom;

/**
 * Builds random text of a given length from digits, letters or both, drawing each character from
 * one shared SecureRandom.
 */
public class RandomString {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String nextString(int length, boolean digits, boolean letters) {
        // With both flags false the letters are used, so the pool is never empty; digits alone
        // give a pool of 10 characters.
        String chars = (digits ? "0123456789" : "") + (letters || !digits ? "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" : "");
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return text.toString();
    }
}
