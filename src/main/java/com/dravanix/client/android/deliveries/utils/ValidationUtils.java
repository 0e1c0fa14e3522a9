package com.dravanix.client.android.deliveries.utils;

import android.support.annotation.NonNull;
import android.util.Patterns;

import com.dravanix.model.rest.DRAVANIXConfigProfile;
import com.dravanix.util.StringUtil;

import java.util.regex.Pattern;

public class ValidationUtils {

    /**
     * Validates if an email address is in the correct form, using
     * {@link Patterns#EMAIL_ADDRESS}.
     *
     * @param emailAddressToValidate The email address that has to be validates
     * @return TRUE, if the email address has a valid pattern <br/>
     * FALSE, if the email address has an invalid pattern
     */
    public static boolean isEmailAddressValid(CharSequence emailAddressToValidate) {
        return Patterns.EMAIL_ADDRESS.matcher(emailAddressToValidate).matches();
    }

    /**
     * @return TRUE, if the phone Number has a valid pattern <br/>
     * FALSE, if the phone number has an invalid pattern
     */
    public static boolean isPhoneNumberValid(CharSequence phoneNumber) {
        return Patterns.PHONE.matcher(phoneNumber).matches();
    }

    /**
     * @return TRUE, if the received activation code consists of six digits <br/>
     * FALSE, otherwise
     */
    public static boolean isPhoneNumberVerificationCodeValid(@NonNull CharSequence receivedActivationCode) {
        // The whole input must be exactly six ASCII digits.
        return Pattern.compile("[0-9]{6}")
                .matcher(receivedActivationCode).matches();
    }

    private ValidationUtils() {
    }

    /**
     * @return {@code false} if {@code config} is {@code null} or has no
     * {@link DRAVANIXConfigProfile#getPasswordPolicy()} <br/>
     * {@code true} if {@code firstPasswordInput} matches the password policy
     * and does not contain the {@code emailOfUser} <br/>
     * {@code false} otherwise
     */
    public static boolean validatePassword(DRAVANIXConfigProfile config,
                                           String emailOfUser,
                                           String firstPasswordInput, String secondPasswordInput) {
        // Without a policy no password is accepted.
        if (config == null || StringUtil.isEmpty(config.getPasswordPolicy())) {
            return false;
        }

        String passwordPolicy = config.getPasswordPolicy();
        // The policy is a regex that must match the entire password; firstPasswordInput must not
        // be null.
        if (firstPasswordInput.matches(passwordPolicy)
                && (emailOfUser == null
                || !firstPasswordInput.toLowerCase().contains(emailOfUser.toLowerCase()))) {
            return true;
        }

        return false;
    }
}
