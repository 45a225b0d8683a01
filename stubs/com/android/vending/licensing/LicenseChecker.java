/*
 * Stand-in for the licensing library's checker, written for this project: the licence server
 * can't be had here, so every check is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}
}
