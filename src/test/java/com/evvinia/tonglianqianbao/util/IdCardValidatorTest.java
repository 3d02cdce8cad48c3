package com.evvinia.tonglianqianbao.util;

import static org.junit.Assert.fail;

import org.junit.Test;

/** The ID number check of the add-card and reset-password screens (an exception means invalid). */
public class IdCardValidatorTest {

    private static void assertInvalid(String id) {
        try {
            IdCardValidator.validate(id);
            fail(id + " passed");
        } catch (IllegalArgumentException expected) {
            // invalid, as the screens read it
        }
    }

    @Test
    public void acceptsValidNumbersInBothForms() {
        IdCardValidator.validate("11010519491231002X");
        IdCardValidator.validate("11010519491231002x");
        IdCardValidator.validate("440308199001011239");
        IdCardValidator.validate("110105491231002");
    }

    @Test
    public void rejectsWrongCheckDigitDateLengthOrCharacters() {
        assertInvalid("110105194912310021");
        assertInvalid("110105194913310029");
        assertInvalid("11010519491231002");
        assertInvalid("1101051949123100AX");
        assertInvalid(null);
    }
}
