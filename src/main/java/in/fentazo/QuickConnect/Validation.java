package in.fentazo.QuickConnect;

/**
 * Checks on the mobile number field of the SMS screen.
 */
public class Validation {

    /** Only digits and the comma that separates numbers. */
    public boolean isValidMobileChars(String phone) {
        // An empty string fails, because + needs at least one character.
        return phone.matches("[0-9,]+");
    }

    /** One 10-digit mobile number. */
    public boolean isValidMobile(String phone) {
        // Exactly ten digits, with no sign or separator.
        return phone.matches("[0-9]{10}");
    }
}
