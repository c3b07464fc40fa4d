/*
 * Argument checks that throw IllegalArgumentException, which the API classes catch and turn into
 * ILLEGAL_ARGUMENT callbacks.
 */
package unnamed;

public final class Validator {
    public static void validateString(final String value) {
        if (value == null) {
            throw new IllegalArgumentException("string validate error");
        }
        // Only the empty string fails; whitespace such as " " passes.
        if (value.length() == 0) {
            throw new IllegalArgumentException("string validate error");
        }
    }

    public static void validateStrings(final String[] values) {
        if (values == null) {
            throw new IllegalArgumentException("string array validate error");
        }
        if (values.length == 0) {
            throw new IllegalArgumentException("string array validate error");
        }
        // Stops at the first null or empty element, using the same rule as validateString.
        for (int i = 0; i < values.length; i++) {
            validateString(values[i]);
        }
    }

    /**
     * Checks only that the array is non-null and non-empty; the values themselves, negatives
     * included, are not inspected.
     */
    public static void validateIntegers(final int[] values) {
        if (values == null) {
            throw new IllegalArgumentException("int array validate error");
        }
        if (values.length == 0) {
            throw new IllegalArgumentException("int array validate error");
        }
    }
}
