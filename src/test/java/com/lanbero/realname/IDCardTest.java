/*
 * Checks IDCard.IDCardValidate on 18-character ID numbers, with one rule broken per rejected case.
 */
package com.lanbero.realname;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IDCardTest {
    @Test
    public void idCardValidateChecksLengthRegionBirthDateAndCheckDigit() {
        assertTrue(IDCard.IDCardValidate("110101199003074514"));
        // A lower-case x is accepted as the check character.
        assertTrue(IDCard.IDCardValidate("44030519851201100x"));
        // The following cases each break one rule of the first valid number: the check digit,
        // length 17, region 99, a 30th day of February, birth year 2030 and birth year 1889.
        assertFalse(IDCard.IDCardValidate("110101199003074515"));
        assertFalse(IDCard.IDCardValidate("11010119900307451"));
        assertFalse(IDCard.IDCardValidate("990101199003074518"));
        assertFalse(IDCard.IDCardValidate("110101199002304517"));
        assertFalse(IDCard.IDCardValidate("110101203001014517"));
        assertFalse(IDCard.IDCardValidate("110101188912314518"));
    }
}
