/*
 * Loads AdCommon.properties once, lazily, under the class lock, and answers setting lookups,
 * letting a system property override each key.
 */
package net.daum.mobilead.protocol;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 광고 설정(AdCommon.properties)과 로그.
 */
public final class AdCommon
{
	private static Properties settings = null;

	public static void debug(String tag, String message)
	{
		Log.d(tag, message);
	}

	/**
	 * 설정 값. system property "mobilead." + key가 있으면 그것을 쓴다.
	 */
	public static synchronized String get(String key)
	{
		if (settings == null) {
			settings = new Properties();
			try {
				// The relative name resolves inside this class's package folder.
				InputStream is = AdCommon.class.getResourceAsStream("AdCommon.properties");
				settings.load(is);
				is.close();
			} catch (IOException e) {
				throw new IllegalStateException("AdCommon.properties", e);
			}
		}
		return System.getProperty("mobilead." + key, settings.getProperty(key));
	}
}
