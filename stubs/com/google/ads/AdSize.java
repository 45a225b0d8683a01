/*
 * Plain stand-in for the ad library's banner sizes, written for this project.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
