// Stand-in for the ad SDK's AdRequest: only what MainActivity uses. It serves no ads.
package com.google.ads;

public class AdRequest {
	/**
	 * Has no constants, unlike the SDK's error codes.
	 */
	public enum ErrorCode {
	}
}
