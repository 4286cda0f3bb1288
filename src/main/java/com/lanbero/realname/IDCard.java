/*
 * Validates an 18-character resident id in three stages, and any failing stage ends the check:
 * shape and province code, a strict calendar date, then the weighted check character.
 */
package com.lanbero.realname;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The check of an 18-digit resident id: province code, a real birth date, the check digit.
 */
public class IDCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";
    /**
     * Each code sits between commas, so the lookup matches only a whole two-digit code.
     */
    private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    public static boolean IDCardValidate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return false;
        if (!PROVINCES.contains("," + id.substring(0, 2) + ",")) return false;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing rejects dates such as month 13 or February 30 instead of rolling them
            // into a later date.
            format.setLenient(false);
            Date birth = format.parse(id.substring(6, 14));
            if (birth.after(new Date()) || Integer.parseInt(id.substring(6, 10)) < 1900) return false;
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Digits are weighted by position; the 18th character is not in the sum.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The sum modulo 11 picks the expected character: a remainder of 0 needs 1 and a remainder
        // of 2 needs X, and a lower-case x passes through toUpperCase.
        return Character.toUpperCase(id.charAt(17)) == CHECK_DIGITS.charAt(sum % 11);
    }
}
