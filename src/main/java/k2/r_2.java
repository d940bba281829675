package k2;

import kotlin.text.StringsKt;

/**
 * Part of the f_2 string facade: forwards to kotlin.text.StringsKt.
 */
public class r_2 {
    static char W(CharSequence chars) {
        return StringsKt.first(chars);
    }
}
