/*
 * Each static method resolves any omitted optional arguments from mask, then calls the StringsKt
 * function of the same name, so an argument slot whose bit is set may hold anything.
 */
package k2;

import kotlin.text.StringsKt;

/**
 * The part of the string facade f_2 that hands on to Kotlin's kotlin.text string functions. In the
 * five-argument forms a set bit of mask puts that argument's default in place (bit 1 = the first
 * optional argument); marker is unused.
 */
class p_2 {

	/** removePrefix. */
	static String H(String string, CharSequence other) {
		return StringsKt.removePrefix(string, other);
	}

	/** startsWith(char); ignoreCase defaults to false. */
	static boolean M(CharSequence chars, char ch, boolean ignoreCase, int mask, Object marker) {
		// With mask 0 and ignoreCase true, "abc" starts with 'A'; with mask 2 it does not.
		return StringsKt.startsWith(chars, ch, (mask & 2) == 0 && ignoreCase);
	}

	/** substringAfter(char); the missing-delimiter value defaults to the string itself. */
	static String Q(String string, char ch, String other, int mask, Object marker) {
		// For "a=b" and '=' the result is "b"; when the string has no '=' and mask is 2, the whole
		// string comes back.
		return StringsKt.substringAfter(string, ch, (mask & 2) != 0 ? string : other);
	}

	/** substringAfter(String); the missing-delimiter value defaults to the string itself. */
	static String S(String string, String first, String second, int mask, Object marker) {
		return StringsKt.substringAfter(string, first, (mask & 2) != 0 ? string : second);
	}

	/** substringBefore(char); the missing-delimiter value defaults to the string itself. */
	static String U(String string, char ch, String other, int mask, Object marker) {
		// For "a=b" and '=' the result is "a"; with mask 0 and no '=' in the string, other is
		// returned instead.
		return StringsKt.substringBefore(string, ch, (mask & 2) != 0 ? string : other);
	}

	/** contains(CharSequence); ignoreCase defaults to false. */
	static boolean m(CharSequence chars, CharSequence other, boolean ignoreCase, int mask, Object marker) {
		// Mask 2 forces a case-sensitive search, so "ABC" then does not contain "b".
		return StringsKt.contains(chars, other, (mask & 2) == 0 && ignoreCase);
	}

	/** indexOf(char); index defaults to 0, ignoreCase to false. */
	static int u(CharSequence chars, char ch, int index, boolean ignoreCase, int mask, Object marker) {
		// Value 2 covers index and value 4 covers ignoreCase: mask 6 searches "ab" from 0,
		// case-sensitively, and finds 'b' at 1.
		return StringsKt.indexOf(chars, ch, (mask & 2) != 0 ? 0 : index, (mask & 4) == 0 && ignoreCase);
	}
}
