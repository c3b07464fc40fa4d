/*
 * Static string helpers: null- and empty-aware defaults, literal (non-regex) replacement and
 * splitting, newline normalisation, substring search over several needles, canonical UUID
 * checking, null-tolerant number formatting and UTF-8 URL decoding. Several helpers treat null and
 * the empty string alike through isEmpty, and defaultIfEmpty builds on it. The rest stand mostly
 * alone: replaceNewlines chains three calls to replace, and each toStringOrEmpty overload
 * delegates to the toStringOrDefault of the same type.
 */
package jp.co.dalrizo.fox.text;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;

public final class StringUtils {
	public static final String EMPTY = "";
	public static final String COMMA = ",";
	public static final String BACKSLASH = "\\";
	public static final String EXISTS = "exists";

	/**
	 * Maps both null and "" to ""; any other string comes back unchanged.
	 */
	private static String nullToEmpty(String str) {
		return defaultIfEmpty(str, EMPTY);
	}

	public static String defaultIfEmpty(String str, String defaultStr) {
		return isEmpty(str) ? defaultStr : str;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Normalises every line ending to one form and then replaces it. "\r\n" has to be collapsed
	 * first, or it would become two replacements. With "<br>", the input "a\r\nb\rc" becomes
	 * "a<br>b<br>c". Null or empty input is returned as given.
	 */
	private static String replaceNewlines(String str, String with) {
		if (isEmpty(str)) {
			return str;
		}

		String s = replace(str, "\r\n", "\n");
		s = replace(s, "\r", "\n");
		s = replace(s, "\n", with);

		return s;
	}

	/**
	 * Replaces every occurrence literally, not as a regex. A null replacement counts as "", and an
	 * empty search string returns text untouched.
	 */
	private static String replace(String text, String searchString,
			String replacement) {
		if (replacement == null) {
			replacement = StringUtils.EMPTY;
		}

		int searchStringLength = searchString.length();
		int replacementLength = replacement.length();
		String result = text;

		if (searchStringLength != 0) {
			String tempText = text;
			int index = 0;
			while ((index = tempText.indexOf(searchString, index)) >= 0) {
				result = result.substring(0, index)
						+ replacement
						+ result.substring(
								index + searchStringLength,
								result.length());
				// Resumes the search just past the inserted replacement so it is never rescanned,
				// and indices stay aligned because tempText is the current result. Example:
				// replacing "X" with "YY" in "aXbX" finds index 1, giving "aYYbX", resumes at 3,
				// finds 4, and gives "aYYbYY".
				index += replacementLength;
				tempText = result;
			}
		}

		return result;
	}

	/**
	 * Splits on a literal separator, not a regex. Null or empty input gives an empty array, and
	 * empty pieces, including a trailing one, are kept: "a,b," split on "," gives "a", "b" and "".
	 */
	private static String[] split(Object obj, String separator) {
		if (obj == null) {
			return new String[0];
		}

		String value = obj.toString();

		if (value.length() == 0) {
			return new String[0];
		}

		ArrayList<String> listOfSubStrings = new ArrayList<String>();

		// A leading backslash is dropped from separators of two or more characters, so a backslash
		// followed by "|" is searched as "|".
		if (separator.startsWith(BACKSLASH) && separator.length() >= 2) {
			separator = separator.substring(1);
		}

		int a = 0;
		int n = value.length();

		while (a < n) {
			int b = value.indexOf(separator, a);
			if (b < 0) {
				break;
			}
			listOfSubStrings.add(value.substring(a, b));
			a = b + separator.length();
		}
		// The text after the last separator is always added, so input with no separator gives a
		// one-element array holding the whole string.
		listOfSubStrings.add(value.substring(a));

		String[] result = new String[listOfSubStrings.size()];
		int j = 0;
		for (String e : listOfSubStrings) {
			result[j++] = e;
		}

		return result;
	}

	/**
	 * Same steps and results as split.
	 */
	private static String[] splitString(Object obj, String separator) {
		if (obj == null) {
			return new String[0];
		}

		String value = obj.toString();

		if (value.length() == 0) {
			return new String[0];
		}

		ArrayList<String> listOfSubStrings = new ArrayList<String>();

		if (separator.startsWith(BACKSLASH) && separator.length() >= 2) {
			separator = separator.substring(1);
		}

		int a = 0;
		int n = value.length();

		while (a < n) {
			int b = value.indexOf(separator, a);
			if (b < 0) {
				break;
			}
			listOfSubStrings.add(value.substring(a, b));
			a = b + separator.length();
		}
		listOfSubStrings.add(value.substring(a));

		String[] result = new String[listOfSubStrings.size()];
		int j = 0;
		for (String e : listOfSubStrings) {
			result[j++] = e;
		}

		return result;
	}

	/**
	 * UUIDかどうか調べる。
	 *
	 * @param str
	 *            文字列
	 * @return boolean UUID値の判断結果
	 */
	public static boolean isUuid(String str) {
		if (isEmpty(str)) {
			return false;
		}

		try {
			UUID uuid = UUID.fromString(str);
			if (uuid != null) {
				// Parsing alone is not enough. The input must also equal toString's lowercase
				// canonical form, so text that parses but differs, such as uppercase hex, gives
				// false, and parse exceptions are caught and give false too.
				if (str.equals(uuid.toString())) { return true; }
			}

		} catch (Exception e) {
			// 例外は握りつぶし
		}

		return false;
	}

	/**
	 * True when str contains at least one non-empty entry of searchStrings. Empty entries are
	 * skipped, and a null or empty str or a null array gives false.
	 */
	private static boolean containsAny(String str, String[] searchStrings) {
		if (str == null || isEmpty(str) || searchStrings == null) {
			return false;
		}
		for (int i = 0, size = searchStrings.length; i < size; i++) {
			String searchStr = searchStrings[i];
			if (searchStr.length() == 0) {
				continue;
			}
			if (str.indexOf(searchStr) != -1) {
				return true;
			}
		}
		return false;
	}

	private static String toStringOrDefault(Integer value, String defaultValue) {
		if (value != null) {
			return value.toString();
		} else {
			return defaultValue;
		}
	}

	private static String toStringOrEmpty(Double value) {
		return toStringOrDefault(value, EMPTY);
	}

	/**
	 * Double.toString formatting applies, so 1.0 gives "1.0" rather than "1".
	 */
	private static String toStringOrDefault(Double value, String defaultValue) {
		if (value != null) {
			return value.toString();
		} else {
			return defaultValue;
		}
	}

	public static String toStringOrEmpty(Integer value) {
		return toStringOrDefault(value, EMPTY);
	}

	private static String toStringOrEmpty(Long value) {
		return toStringOrDefault(value, EMPTY);
	}

	private static String toStringOrDefault(Long value, String defaultValue) {
		if (value != null) {
			return value.toString();
		} else {
			return defaultValue;
		}
	}

	/**
	 * Same result as containsAny, kept in a flag and ending the loop with break instead of an
	 * early return.
	 */
	private static boolean containsAnyNeedle(String str, String[] searchStrs) {
		boolean anyContains = false;
		if (str != null && !isEmpty(str) && searchStrs != null) {
			for (int i = 0; i < searchStrs.length; i++) {
				String searchStr = searchStrs[i];
				if (searchStr.length() == 0) {
					continue;
				}
				if (str.indexOf(searchStr) != -1) {
					anyContains = true;
					break;
				}
			}
		}
		return anyContains;
	}

	/**
	 * URLデコードを行う。
	 *
	 * @param str
	 *            文字列
	 * @return String URLデコード済みの文字列
	 */
	private static String urlDecode(String str) {
		// Stays null for null or empty input and when the charset is rejected, so callers get
		// null, not "", in those cases. URLDecoder also turns "+" into a space.
		String decoded = null;
		try {
			if (!isEmpty(str)) {
				decoded = URLDecoder.decode(str, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decoded;
	}

}
