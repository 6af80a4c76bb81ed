/*
 * Runs a background loop that periodically requests one ad and hands the result or error to the UI
 * thread through publishProgress and onProgressUpdate. refreshState is written by pause, resume
 * and destroy from the caller's thread and read by the loop. It decides whether a cycle requests,
 * skips or ends, and the loop sleeps the view's request interval between cycles.
 */
package net.daum.mobilead.protocol;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import net.daum.mobilead.AdConfig;
import net.daum.mobilead.MobileAdView;

public class AdRefreshTask extends AsyncTask<Void, Object, Void> {
	
	private long						adRefreshTime = 0;
	private long						adRetriveTime = 0;

	private AdUpdater					updater = null;

	private MobileAdView				view = null;
	
	/**
	 * Volatile so the loop sees changes made from other threads; it stays READY until the first
	 * resume, which is the only path that starts the task.
	 */
	private volatile RefreshState		refreshState = RefreshState.READY;
	
	public AdRefreshTask(MobileAdView view, AdUpdater updater) {
		super();
		this.view = view;
		this.updater = updater;
	}
	
	public long getAdRefreshTime() {
		return adRefreshTime;
	}
	
	public long getAdRetriveTime() {
		return adRetriveTime;
	}
	
	public RefreshState getRefreshState() {
		return this.refreshState;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (values.length > 0) {
			Object value = values[0];
			if (value instanceof MobileAd) {
				updater.updateAd((MobileAd) value);
			} else if (value instanceof MobileAdSDKException) {
				MobileAdSDKException e = (MobileAdSDKException) value;
				view.failedDownloadAd(e.getSdkError(), e.getMessage());
			} else if (value instanceof Throwable) {
				Throwable e = (Throwable) value;
				view.failedDownloadAd(MobileAdSDKError.AD_DOWNLOAD_ERROR_SDKEXCEPTION, e.toString());
			}
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		AdProtocolHandler adProtocolHandler = new AdProtocolHandler();
		for (;;) {
			AdCommon.debug("AdRefreshTask", "isShown? " + view.isShown());
			AdCommon.debug("AdRefreshTask", "hasAd? " + view.hasAd());
			// Requests only while LIVE and either visible or still without an ad; in READY or
			// PAUSE the loop just sleeps.
			if (refreshState == RefreshState.LIVE && (view.isShown() || !view.hasAd())) {
				try {
					String url = AdCommon.get("protocol") + AdCommon.get("host")
							+ AdCommon.get("path");

					HashMap<String, Object> adparams = AdConfig.makeAdParams(view);

					long now = System.currentTimeMillis();
					// The first request sends ft=y; later ones send rt, the seconds since the
					// previous request started, e.g. 30500 ms gives 30.
					if (adRefreshTime == 0) {
						adparams.put("ft", "y");
					} else {
						adparams.put("rt", (int) (now - adRefreshTime) / 1000);
					}
					adRefreshTime = now;

					MobileAd ad = adProtocolHandler.requestAd(url, adparams, view.getUserAgent());
					adRetriveTime = System.currentTimeMillis();

					publishProgress(ad);
				} catch (MobileAdSDKException e) {
					Log.e("AdRefreshTask", "SDKexception", e);
					publishProgress(e);
				} catch (Throwable e) {
					Log.e("AdRefreshTask", "exception", e);
					publishProgress(e);
				}
			} else if (refreshState == RefreshState.DEAD) {
				return null;
			}
			try {
				// The interval is in seconds, e.g. 60 sleeps 60000 ms, so a state change is
				// noticed only after the current sleep.
				Thread.sleep(view.getRequestInterval() * 1000);
			} catch (InterruptedException e) {
			}
		}
	}
	
	public void pause() {
		if (RefreshState.LIVE == refreshState) {
			refreshState = RefreshState.PAUSE;
		}
	}
	
	private void startRefresh() {
		if (RefreshState.READY != refreshState) {
			throw new IllegalStateException("Ad Refresh state is not READY.");
		} else {
			refreshState = RefreshState.LIVE;
			// An AsyncTask can be executed only once, which is why only the READY state may start
			// it.
			this.execute();
		}
	}
	
	private void resumeRefresh() {
		if (RefreshState.PAUSE != refreshState) {
			throw new IllegalStateException("Ad Refresh state is not PAUSE.");
		} else {
			refreshState = RefreshState.LIVE;
		}
	}
	
	public void resume() {
		if (RefreshState.READY == refreshState) {
 			startRefresh();
		} else if (RefreshState.PAUSE == refreshState) {
			resumeRefresh();
		} else if (RefreshState.DEAD == refreshState) {
			throw new IllegalStateException("Ad Refresh state is already dead.");
		}
	}
	
	public void destroy() {
		refreshState = RefreshState.DEAD;
		
		if (!isCancelled()) {
			// cancel(false) does not interrupt the sleep; the loop returns at its next DEAD check.
			cancel(false);
		}
	}
}
