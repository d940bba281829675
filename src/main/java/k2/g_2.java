package k2;

import java.io.IOException;

import kotlin.text.StringsKt;

/**
 * Part of the f_2 string facade: forwards to kotlin.text.StringsKt.
 */
final class g_2 {
    static <T> void a(Appendable appendable, T element, kotlin.jvm.functions.Function1<? super T, ? extends CharSequence> transform) throws IOException {
        StringsKt.appendElement(appendable, element, transform);
    }
}
