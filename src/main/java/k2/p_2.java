package k2;

import kotlin.text.StringsKt;

/**
 * Part of the f_2 string facade: forwards to kotlin.text.StringsKt. In the mask forms a set bit
 * (by parameter position, the receiver being 0) means "take that parameter's default".
 */
final class p_2 {
    static String H(String string, CharSequence prefix) {
        return StringsKt.removePrefix(string, prefix);
    }

    static boolean M(CharSequence chars, char ch, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.contains(chars, ch, (mask & 4) == 0 && ignoreCase);
    }

    static String Q(String string, char delimiter, String missing, int mask, Object marker) {
        return StringsKt.substringAfter(string, delimiter, (mask & 4) != 0 ? string : missing);
    }

    static String S(String string, String delimiter, String missing, int mask, Object marker) {
        return StringsKt.substringAfter(string, delimiter, (mask & 4) != 0 ? string : missing);
    }

    static String U(String string, char delimiter, String missing, int mask, Object marker) {
        return StringsKt.substringBefore(string, delimiter, (mask & 4) != 0 ? string : missing);
    }

    static boolean m(CharSequence chars, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.contains(chars, other, (mask & 4) == 0 && ignoreCase);
    }

    static int u(CharSequence chars, char ch, int index, boolean ignoreCase, int mask, Object marker) {
        return StringsKt.indexOf(chars, ch, (mask & 4) != 0 ? 0 : index, (mask & 8) == 0 && ignoreCase);
    }
}
