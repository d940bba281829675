package k2;

import kotlin.text.StringsKt;

/**
 * Part of the f_2 string facade: forwards to kotlin.text.StringsKt (mask as in p_2).
 */
final class o_2 {
    static boolean f(String string, String other, boolean ignoreCase) {
        return StringsKt.equals(string, other, ignoreCase);
    }

    static boolean j(String string, String other, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.startsWith(string, other, (mask & 4) == 0 && ignoreCase);
    }
}
