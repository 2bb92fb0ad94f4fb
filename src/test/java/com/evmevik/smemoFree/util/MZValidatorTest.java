/*
 * Checks MZValidator's email check and password rule. It also checks how the version check sorts a
 * current and a latest version into one of three update types.
 */
package com.evmevik.smemoFree.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MZValidatorTest {

    @Test
    public void emailNeedsLocalPartAtAndDottedDomain() {
        // A plus sign in the local part and a subdomain are accepted; a domain with no dot, an
        // empty local part and a space are not.
        assertTrue(MZValidator.checkEmail("kim.lee+memo@mail.example.com"));
        assertFalse(MZValidator.checkEmail("kim.lee@localhost"));
        assertFalse(MZValidator.checkEmail("@mail.example.com"));
        assertFalse(MZValidator.checkEmail("kim lee@mail.example.com"));
    }

    @Test
    public void passwordIsSixToFourteenWithLetterAndDigit() {
        // The result is 1 for valid and 0 for invalid; 6 and 14 characters pass, 5 and 15 fail,
        // and letters alone or digits alone fail.
        assertEquals(1, MZValidator.validPassword("abc123"));
        assertEquals(1, MZValidator.validPassword("abcdefghijk123"));
        assertEquals(0, MZValidator.validPassword("abc12"));
        assertEquals(0, MZValidator.validPassword("abcdefghijkl123"));
        assertEquals(0, MZValidator.validPassword("abcdefgh"));
        assertEquals(0, MZValidator.validPassword("12345678"));
    }

    @Test
    public void versionCheckHasThreeOutcomes() {
        // A raised major or minor number makes the update mandatory, a raised third number makes
        // it optional, and an equal or older latest version needs none.
        assertEquals(MZValidator.UPDATE_TYPE_MANDATORY, MZValidator.checkUpdateVersion("1.2.3", "1.3.0"));
        assertEquals(MZValidator.UPDATE_TYPE_MANDATORY, MZValidator.checkUpdateVersion("1.9.9", "2.0.0"));
        assertEquals(MZValidator.UPDATE_TYPE_OPTIONAL, MZValidator.checkUpdateVersion("1.2.3", "1.2.5"));
        assertEquals(MZValidator.UPDATE_TYPE_DONE, MZValidator.checkUpdateVersion("1.2.3", "1.2.3"));
        assertEquals(MZValidator.UPDATE_TYPE_DONE, MZValidator.checkUpdateVersion("1.3.0", "1.2.9"));
    }
}
