/*
 * A single static method, W, returns the first character through StringsKt.first and does no
 * emptiness check of its own.
 */
package k2;

import kotlin.text.StringsKt;

/** The part of the string facade f_2 for single characters; it hands on to kotlin.text. */
class r_2 {

	/** first: the first character; an empty sequence throws NoSuchElementException. */
	static char W(CharSequence chars) {
		return StringsKt.first(chars);
	}
}
