// Stand-in for the code generator library that SendDialog calls: a new random code each call.
package c.a.a.a;

import java.security.SecureRandom;

public class a_2 {
	private static final String CHARS =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * A code of n letters and digits.
	 */
	public static String a(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
