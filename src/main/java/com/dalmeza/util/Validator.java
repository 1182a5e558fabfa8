/*
 * Validates the text of EditText fields and, when a check fails, sets the given message as the
 * field's error. Each public check runs a private overload on the field's text and returns that
 * result; the class keeps no state.
 */
package com.dalmeza.util;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

public class Validator {

    private boolean isValidEmail(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only the length is checked, so any single character, a space included, passes.
     */
    private boolean isValidPassword(CharSequence passwd) {
        return passwd.length() > 0;
    }

    /**
     * Compares the exact text, case-sensitive; on a mismatch both fields get the error.
     */
    private boolean isSamePassword(CharSequence passwd, CharSequence confirmPasswd) {
        return passwd.toString().equals(confirmPasswd.toString());
    }

    /**
     * TextUtils.isEmpty is true only for null or zero length, so text of only spaces counts as not
     * empty.
     */
    private boolean isNotEmpty(CharSequence name) {
        return !TextUtils.isEmpty(name);
    }

    public boolean isValidEmail(EditText inputBox, String errorMessage) {
        boolean isValid = isValidEmail(inputBox.getText());
        if (!isValid) {
            inputBox.setError(errorMessage);
        }
        return isValid;
    }
    public boolean isValidPassword(EditText inputBox, String errorMessage) {
        boolean isValid = isValidPassword(inputBox.getText());
        if (!isValid) {
            inputBox.setError(errorMessage);
        }
        return isValid;
    }

    public boolean isSamePassword(EditText pass, EditText confPass, String errorMessage) {
        boolean isValid = isSamePassword(pass.getText(), confPass.getText());
        if (!isValid) {
            pass.setError(errorMessage);
            confPass.setError(errorMessage);
        }
        return isValid;
    }

    public boolean isNotEmpty(EditText inputBox, String errorMessage) {
        boolean isValid = isNotEmpty(inputBox.getText());
        if (!isValid) {
            inputBox.setError(errorMessage);
        }
        return isValid;
    }

}
