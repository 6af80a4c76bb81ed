/*
 * Builds the ad request parameters, which hold only "pkg", the host app's package name, such as
 * solrinix.bgm4.
 */
package net.daum.mobilead;

import java.util.HashMap;

/**
 * 광고 요청 파라미터.
 */
public final class AdConfig
{
	public static HashMap<String, Object> makeAdParams(MobileAdView view)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pkg", view.getContext().getPackageName());
		return params;
	}
}
