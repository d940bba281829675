package k2;

import kotlin.text.StringsKt;

/**
 * Part of the f_2 string facade: forwards to kotlin.text.StringsKt.
 */
final class h_2 {
    static String e(String string) {
        return StringsKt.trimIndent(string);
    }
}
