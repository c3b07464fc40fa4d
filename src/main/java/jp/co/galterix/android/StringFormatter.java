/*
 * Stateless placeholder filler; the private constructor blocks instances.
 */
package jp.co.galterix.android;

public final class StringFormatter {

	private StringFormatter() {
	}

	/**
	 * Replaces each {i} in the pattern with args[i].
	 */
	public static String format(String pattern, String[] args) {
		String result = pattern;
		for (int i = 0; i < args.length; i++) {
			// Later indices also replace placeholders inside earlier inserted args, and a null arg
			// becomes the text "null".
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
}
