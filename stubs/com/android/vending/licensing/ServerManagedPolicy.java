/*
 * Stand-in for the licensing library's policy, written for this project; the stand-in checker
 * refuses every check, so the policy holds nothing.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
