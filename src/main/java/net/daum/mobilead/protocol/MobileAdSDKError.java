/*
 * Failure kinds carried by MobileAdSDKException; their names appear in banner logs.
 */
package net.daum.mobilead.protocol;

public enum MobileAdSDKError {
	AD_DOWNLOAD_ERROR_HTTPFAILED,
	AD_DOWNLOAD_ERROR_SDKEXCEPTION,
}
