/*
 * Two string checks for form input: an email pattern test, and an any-empty test over several
 * values; both treat null as failing or empty.
 */
package com.evrera.e_health.util;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Needs word characters, dots, plus or minus; then @ and dot-separated labels; then a final
     * label of at least two letters.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * True if any of the values is null or empty.
     */
    public static boolean isEmpty(String... values) {
        // With no arguments the loop never runs and the result is false.
        for (String s : values) {
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }
}
