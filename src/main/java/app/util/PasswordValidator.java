package app.util;

import java.util.regex.Pattern;

/**
 * Checks the passwords the user types for a card (its Wi-Fi access point or its lock): only the
 * printable ASCII characters that the card firmware takes, no spaces.
 */
public class PasswordValidator {

    private static final Pattern ALLOWED = Pattern.compile("^[\\x21-\\x7E]*$");

    /** True when every character is printable ASCII other than a space (an empty one passes). */
    public static boolean isValid(String password) {
        return password != null && ALLOWED.matcher(password).matches();
    }

    /** True for an access-point password that is easy to guess: under 8 characters, or one character repeated. */
    public static boolean isTooSimple(String password) {
        if (password == null || password.length() < 8) {
            return true;
        }
        return password.chars().distinct().count() == 1;
    }
    /** True for a single-colour card's access-point password: 8 to 16 letters and digits. */
    public static boolean isValidScPassword(String password) {
        return password != null && password.matches("^[A-Za-z0-9]{8,16}$");
    }

    /** True for a password a full-colour card refuses: under 8 or over 63 characters, or not printable ASCII. */
    public static boolean isInvalidPassword(String password) {
        return password == null || password.length() < 8 || password.length() > 63 || !isValid(password);
    }
}
