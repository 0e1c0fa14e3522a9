/*
 * Checks that phone numbers are brought to international form, with the German country code
 * assumed when no prefix is given, and that the user object stores its phone number in that form.
 */
package com.dravanix.util;

import static org.junit.Assert.assertEquals;

import com.dravanix.dto.UserDTO;

import org.junit.Test;

public class PhoneUtilTest {

    @Test
    public void numbersAreNormalisedToInternationalFormWithGermanyAsDefault() {
        // A leading 0 becomes +49, a leading 00 becomes +, and a bare number also gets +49. Spaces
        // are dropped, and blank input gives an empty string.
        assertEquals("+491701234567", PhoneUtil.normalizePhoneNumber("0170 1234567"));
        assertEquals("+491701234567", PhoneUtil.normalizePhoneNumber("0049 170 1234567"));
        assertEquals("+441234567", PhoneUtil.normalizePhoneNumber("0044 1234567"));
        assertEquals("+331234567", PhoneUtil.normalizePhoneNumber("+33 1234567"));
        assertEquals("+491701234567", PhoneUtil.normalizePhoneNumber("1701234567"));
        assertEquals("", PhoneUtil.normalizePhoneNumber(" "));

        // registration stores the number as entered through this rule
        UserDTO user = new UserDTO("user", "user@example.org");
        user.setPhone("0170 1234567");
        assertEquals("+491701234567", user.getPhone());
    }
}
