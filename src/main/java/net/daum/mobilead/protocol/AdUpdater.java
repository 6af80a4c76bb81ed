/*
 * Callback that receives each downloaded ad; MobileAdView implements it.
 */
package net.daum.mobilead.protocol;

public interface AdUpdater {
	void updateAd(MobileAd ad);
}
