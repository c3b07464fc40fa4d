/*
 * Holds one error code in a package-visible field that only the constructor sets.
 */
package unnamed;

/**
 * The error code found for one failed call: the code given with it, else the body's "error_code".
 */
public final class ErrorJsonData {
    final String code;

    ErrorJsonData(String code) {
        this.code = code;
    }
}
