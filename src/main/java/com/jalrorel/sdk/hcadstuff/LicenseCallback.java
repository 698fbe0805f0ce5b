/*
 * Callback for a license check. It reports success, a request to retry, or a failure carrying one
 * of the listed error codes.
 */
package com.jalrorel.sdk.hcadstuff;

public interface LicenseCallback {

	public enum LicenseError {
		INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED, CHECK_IN_PROGRESS, INVALID_PUBLIC_KEY, MISSING_PERMISSION, CANT_CONTACTING_SERVER
	}

	void onLicensed();

	void onRetry();

	void onError(LicenseError errorCode);
}
