/*
 * Passes the appendable, element and transform straight to StringsKt.appendElement; the
 * IOException an Appendable may throw is declared, not caught.
 */
package k2;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/** The part of the string facade f_2 for appendables; it hands on to kotlin.text. */
class g_2 {

	static <T> void a(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform) throws IOException {
		StringsKt.appendElement(appendable, element, transform);
	}
}
