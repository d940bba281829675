/*
 * Two static forwarders to StringsKt, for equals and startsWith.
 */
package k2;

import kotlin.text.StringsKt;

/** The part of the string facade f_2 that compares strings; it hands on to kotlin.text. */
class o_2 {

	/** equals, null-safe. */
	static boolean f(String string, String other, boolean ignoreCase) {
		return StringsKt.equals(string, other, ignoreCase);
	}

	/** startsWith(String); ignoreCase defaults to false when bit 1 of mask is set. */
	static boolean j(String string, String other, boolean ignoreCase, int mask, Object marker) {
		// With mask 2 the test is case-sensitive whatever ignoreCase says; with mask 0 and
		// ignoreCase true, "Abc" starts with "ab".
		return StringsKt.startsWith(string, other, (mask & 2) == 0 && ignoreCase);
	}
}
