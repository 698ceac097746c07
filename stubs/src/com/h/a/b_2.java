// Stand-in for an obfuscated analytics SDK's page hooks (not the vendor's code): no-ops, nothing is recorded or sent.
package com.h.a;

import android.content.Context;

public class b_2 {

	/** onPause hook. */
	public static void a(Context context) {
	}

	/** onResume hook. */
	public static void b(Context context) {
	}
}
