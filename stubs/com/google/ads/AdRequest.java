/*
 * Plain stand-in for the ad library's request, written for this project.
 */
package com.google.ads;

public class AdRequest {
}
