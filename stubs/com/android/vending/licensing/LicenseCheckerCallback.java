/*
 * Stand-in for the licensing library's callback, written for this project: the licence server
 * can't be had here, so the stand-in LicenseChecker only ever calls dontAllow().
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	enum ApplicationErrorCode {
	}
}
