package android.fly.com.flyoa.validations.utils;

/**
 * The checks the validations run on a field's text.
 */
public class ValidationUtil {
    /**
     * A number: digits, with an optional sign and one decimal point.
     */
    public static boolean isNumeric(String value) {
        // The whole text must match: "12", "-3.5", "4." and ".5" pass; "", "." and "1e3" fail.
        return value != null && value.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
    }
}
