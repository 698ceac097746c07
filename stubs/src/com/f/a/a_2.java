// Stand-in for an obfuscated permission result (not the vendor's code): whether one permission was granted.
package com.f.a;

public class a_2 {

	/** Granted. */
	public final boolean b;
	/** Refused, and Android would show a rationale (the user did not tick "don't ask again"). */
	public final boolean c;

	a_2(boolean granted, boolean rationale) {
		b = granted;
		c = rationale;
	}
}
