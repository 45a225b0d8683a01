/*
 * Stand-in for the licensing library's obfuscator, written for this project; the stand-in checker
 * stores no licence response, so nothing is obfuscated.
 */
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
