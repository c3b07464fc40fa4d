/*
 * Tests the empty-string helpers and the UUID check in StringUtils. null and "" count as empty but
 * a space does not; defaultIfEmpty falls back in exactly the empty cases; and toStringOrEmpty
 * gives "" for null.
 */
package jp.co.dalrizo.fox.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void emptyAndDefaults() {
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(""));
		assertFalse(StringUtils.isEmpty(" "));
		assertEquals("dflt", StringUtils.defaultIfEmpty(null, "dflt"));
		assertEquals("dflt", StringUtils.defaultIfEmpty("", "dflt"));
		assertEquals("x", StringUtils.defaultIfEmpty("x", "dflt"));
		// The cast selects the Integer overload for the null argument.
		assertEquals("", StringUtils.toStringOrEmpty((Integer) null));
		assertEquals("-42", StringUtils.toStringOrEmpty(-42));
	}

	@Test
	public void isUuidTakesOnlyCanonicalForm() {
		// Only lowercase hex in 8-4-4-4-12 groups passes. The same value in uppercase fails, a
		// first group of 7 digits fails, and null gives false instead of throwing.
		assertTrue(StringUtils.isUuid("0f8fad5b-d9cb-469f-a165-70867728950e"));
		assertFalse(StringUtils.isUuid("0F8FAD5B-D9CB-469F-A165-70867728950E"));
		assertFalse(StringUtils.isUuid("f8fad5b-d9cb-469f-a165-70867728950e"));
		assertFalse(StringUtils.isUuid("not-a-uuid"));
		assertFalse(StringUtils.isUuid(null));
	}
}
