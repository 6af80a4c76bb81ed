/*
 * Image banner that owns one AdRefreshTask from window attach to detach, resuming it while the
 * window is visible and pausing it otherwise. Ads arrive through updateAd, which decodes the image
 * bytes into the foreground and the background. Download failures are only logged, under the tag
 * MobileAdView.
 */
package net.daum.mobilead;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import net.daum.mobilead.protocol.AdRefreshTask;
import net.daum.mobilead.protocol.AdUpdater;
import net.daum.mobilead.protocol.MobileAd;
import net.daum.mobilead.protocol.MobileAdSDKError;

/**
 * 광고 배너. 창에 붙어 있는 동안 AdRefreshTask가 광고를 받아 온다.
 */
public class MobileAdView extends ImageView implements AdUpdater
{
	private AdRefreshTask task = null;
	private boolean hasAd = false;

	public MobileAdView(Context context)
	{
		super(context);
	}

	public MobileAdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// A new task is made on every attach, because detaching destroys the old one and drops it.
		task = new AdRefreshTask(this, this);
		task.resume();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		// No task exists before attach or after detach, so visibility changes then are ignored.
		if (task == null) {
			return;
		}
		if (visibility == View.VISIBLE) {
			task.resume();
		} else {
			task.pause();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (task != null) {
			task.destroy();
			// Nulling the task makes later visibility changes do nothing until the next attach.
			task = null;
		}
		super.onDetachedFromWindow();
	}

	public void updateAd(MobileAd ad)
	{
		// Each image is applied only when its bytes exist, so an ad without a background keeps the
		// old background.
		if (ad.img() != null) {
			setImageBitmap(BitmapFactory.decodeByteArray(ad.img(), 0, ad.img().length));
		}
		if (ad.bgimg() != null) {
			setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeByteArray(ad.bgimg(), 0, ad.bgimg().length)));
		}
		// Nothing sets it back, so it stays true for the view's life once any ad has arrived.
		hasAd = true;
	}

	public boolean hasAd()
	{
		return hasAd;
	}

	public String getUserAgent()
	{
		// Null when the platform sets no http.agent property.
		return System.getProperty("http.agent");
	}

	/** 광고 요청 간격(초) */
	public int getRequestInterval()
	{
		return 60;
	}

	public void failedDownloadAd(MobileAdSDKError error, String message)
	{
		// The enum prints its name, so the log reads like "AD_DOWNLOAD_ERROR_HTTPFAILED: There is
		// no advertisement".
		Log.w("MobileAdView", error + ": " + message);
	}
}
