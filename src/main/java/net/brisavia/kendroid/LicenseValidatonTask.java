/*
 * Checks the app's license and records the outcome in KendamApp.sFreeVersion. A licensed app is
 * the full version; an unlicensed one is free. The outcome is cached in static fields, so every
 * later execute, from any instance, reuses the cached value without a new server check. A
 * licensing error leaves nothing cached, so the next execute tries again.
 */
package net.brisavia.kendroid;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class LicenseValidatonTask implements LicenseCheckerCallback {

	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static final String BASE64_PUBLIC_KEY = "BASE64_PUBLIC_KEY_PLACEHOLDER";

	/**
	 * true means unlicensed, matching the meaning of sFreeVersion. It is read only after
	 * sHaveValidResult has been set.
	 */
	private static boolean sPrefetchedResult;
	private static boolean sHaveValidResult = false;

	private KendamApp mListener;

	public LicenseValidatonTask(KendamApp listenerActivity) {
		mListener = listenerActivity;
	}

	protected void execute() {
		if (sHaveValidResult) {
			KendamApp.sFreeVersion = sPrefetchedResult;
		} else {
			String deviceId = "";
			LicenseChecker checker = new LicenseChecker(mListener, new ServerManagedPolicy(mListener, new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
			checker.checkAccess(this);
		}
	}

	private String getPackageName() {
		return mListener.getPackageName();
	}

	@Override
	public void allow() {
		sHaveValidResult = true;
		sPrefetchedResult = false;
		KendamApp.sFreeVersion = false;
	}

	@Override
	public void dontAllow() {
		sHaveValidResult = true;
		sPrefetchedResult = true;
		KendamApp.sFreeVersion = true;
	}

	@Override
	public void applicationError(ApplicationErrorCode errorCode) {
		// Only clears the cache flag. sFreeVersion keeps whatever value it had before.
		sHaveValidResult = false;
	}

}
