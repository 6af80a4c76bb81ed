/*
 * Checked exception that pairs a MobileAdSDKError kind with a text message, readable through
 * getSdkError.
 */
package net.daum.mobilead.protocol;

public class MobileAdSDKException extends Exception
{
	private static final long serialVersionUID = 1L;

	private MobileAdSDKError sdkError;

	public MobileAdSDKException(MobileAdSDKError sdkError, String message)
	{
		super(message);
		this.sdkError = sdkError;
	}

	public MobileAdSDKError getSdkError()
	{
		return sdkError;
	}
}
