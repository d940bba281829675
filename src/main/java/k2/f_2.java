/*
 * A static facade extending r_2. Each of its methods passes its arguments unchanged to the
 * same-named static method on p_2, r_2, g_2, h_2 or o_2 and returns that call's result, if any. It
 * holds no state and checks nothing itself, so nulls and failures behave exactly as in the target
 * method.
 */
package k2;

import java.io.IOException;

public final class f_2 extends r_2 {

	public static String H(String string, CharSequence other) {
		return p_2.H(string, other);
	}

	public static boolean M(CharSequence chars, char ch, boolean ignoreCase, int mask, Object marker) {
		return p_2.M(chars, ch, ignoreCase, mask, marker);
	}

	public static String Q(String string, char ch, String other, int mask, Object marker) {
		return p_2.Q(string, ch, other, mask, marker);
	}

	public static String S(String string, String first, String second, int mask, Object marker) {
		return p_2.S(string, first, second, mask, marker);
	}

	public static String U(String string, char ch, String other, int mask, Object marker) {
		return p_2.U(string, ch, other, mask, marker);
	}

	public static char W(CharSequence chars) {
		return r_2.W(chars);
	}

	/**
	 * Declares IOException so that anything g_2.a throws while writing to the Appendable reaches
	 * the caller.
	 */
	public static <T> void a(Appendable appendable, T element, kotlin.jvm.functions.Function1<? super T, ? extends CharSequence> transform) throws IOException {
		g_2.a(appendable, element, transform);
	}

	public static String e(String string) {
		return h_2.e(string);
	}

	public static boolean f(String string, String other, boolean ignoreCase) {
		return o_2.f(string, other, ignoreCase);
	}

	public static boolean j(String string, String other, boolean ignoreCase, int mask, Object marker) {
		return o_2.j(string, other, ignoreCase, mask, marker);
	}

	public static boolean m(CharSequence chars, CharSequence other, boolean ignoreCase, int mask, Object marker) {
		return p_2.m(chars, other, ignoreCase, mask, marker);
	}

	public static int u(CharSequence chars, char ch, int index, boolean ignoreCase, int mask, Object marker) {
		return p_2.u(chars, ch, index, ignoreCase, mask, marker);
	}
}
