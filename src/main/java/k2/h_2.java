/*
 * A single static method, e, passes its string to StringsKt.trimIndent.
 */
package k2;

import kotlin.text.StringsKt;

/** The part of the string facade f_2 for indents; it hands on to kotlin.text. */
class h_2 {

	/** trimIndent. */
	static String e(String string) {
		return StringsKt.trimIndent(string);
	}
}
