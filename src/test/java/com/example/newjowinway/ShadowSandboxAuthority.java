/*
 * Answers false for every intent in the SDK-sandbox activity check, so activity launches under
 * Robolectric always take the ordinary, non-sandbox path.
 */
package com.example.newjowinway;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host side: lets Robolectric's ActivityThread launch the activities of a TabActivity on SDK 35. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
