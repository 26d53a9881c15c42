package com.ralsadex.settings.feedback;

import android.util.Patterns;

/**
 * A feedback contact must be an e-mail address.
 */
public class ContactValidator {
    public static boolean isValid(String contact) {
        return Patterns.EMAIL_ADDRESS.matcher(contact).matches();
    }
}
