/*
 * Turns a base URL plus parameters into a GET query, has AdHttpContext fill a list from it, and
 * returns the first ad or throws MobileAdSDKException.
 */
package net.daum.mobilead.protocol;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 광고 요청 URL을 만들고 AdHttpContext로 광고 하나를 받아 온다.
 */
public class AdProtocolHandler
{
	public MobileAd requestAd(String url, Map<String, Object> params, String userAgent) throws MobileAdSDKException
	{
		StringBuilder query = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				query.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_SDKEXCEPTION, e.toString());
		}

		ArrayList<MobileAd> ads = new ArrayList<MobileAd>();
		new AdHttpContext(ads, userAgent).requestAds(query.toString());
		// An answer with no ad element, such as "<ads/>", ends up here, and any ad after the first
		// is dropped.
		if (ads.isEmpty()) {
			throw new MobileAdSDKException(MobileAdSDKError.AD_DOWNLOAD_ERROR_HTTPFAILED, "There is no advertisement");
		}
		return ads.get(0);
	}
}
