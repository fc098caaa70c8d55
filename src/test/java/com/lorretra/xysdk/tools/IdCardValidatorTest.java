/*
 * Checks IdCardValidator.isIDCard on the two lengths it accepts, 18 and 15 characters, using one
 * valid base number changed one part at a time.
 */
package com.lorretra.xysdk.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {

    @Test
    public void eighteenDigitsNeedTheRightCheckCharacter() {
        // A final X is accepted in either case, while changing only the check character, changing
        // only the first two digits, or cutting the number to 16 digits makes it fail.
        assertTrue(IdCardValidator.isIDCard("11010519491231002X"));
        assertTrue(IdCardValidator.isIDCard("11010519491231002x"));
        assertFalse(IdCardValidator.isIDCard("110105194912310021"));
        assertFalse(IdCardValidator.isIDCard("99010519491231002X"));
        assertFalse(IdCardValidator.isIDCard("1101051949123100"));
    }

    @Test
    public void fifteenDigitsAreBornInTheNineteenHundreds() {
        // A 15-digit number with month 13 fails, and a trailing X is not allowed at this length.
        assertTrue(IdCardValidator.isIDCard("110105491231002"));
        assertFalse(IdCardValidator.isIDCard("110105491331002"));
        assertFalse(IdCardValidator.isIDCard("11010549123100X"));
    }

    @Test
    public void impossibleBirthDatesAreRejected() {
        // the check characters below are right, only the dates are not
        assertFalse(IdCardValidator.isIDCard("110105194913310021"));
        // Together with the month-13 case above, these cover February 32, the year 1899 and the
        // year 3001, each failing on the date alone.
        assertFalse(IdCardValidator.isIDCard("110105194902320021"));
        assertFalse(IdCardValidator.isIDCard("110105189901010025"));
        assertFalse(IdCardValidator.isIDCard("11010530010101002X"));
    }
}
