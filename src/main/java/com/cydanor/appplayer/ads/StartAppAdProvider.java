/*
 * Adapts the StartApp SDK to AdProvider. Both createBanner and loadInterstitial initialise the SDK
 * with the given placement id and turn off its splash before building ads. loadInterstitial
 * reports only load success or failure, while the click, close, display and failure-to-show events
 * come from the listener handed to showAd. The inherited listener must be set first.
 */
package com.cydanor.appplayer.ads;

import android.app.Activity;
import android.view.View;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.cydanor.appplayer.model.Interstitial2;

/**
 * @Provider que controla o startApp ADs
 * 
 */
public class StartAppAdProvider extends AdProvider {

	private StartAppAd interstitial;

	/**
	 * @ cria o banner
	 * @return view do banner
	 */
	@Override
	public View createBanner(Activity activity, String placementId) {

		// Initialises the SDK with the placement id; the third argument is true here and false in
		// loadInterstitial.
		StartAppSDK.init(activity, placementId, true);
		StartAppAd.disableSplash();

		Banner startAppBanner = new Banner(activity);
		// Only the failure callback is forwarded as a banner error; the other two are ignored.
		startAppBanner.setBannerListener(new BannerListener() {

			public void onReceiveAd(View banner) {

			}

			public void onFailedToReceiveAd(View banner) {
				listener.onBannerError();
			}

			public void onClick(View banner) {

			}
		});

		return startAppBanner;
	}

	/**
	 * @ cria o intertsticial
	 * 
	 */
	@Override
	public void loadInterstitial(Activity activity, final Interstitial2 ad) {

		StartAppSDK.init(activity, ad.getPlacementId(), false);
		StartAppAd.disableSplash();

		interstitial = new StartAppAd(activity);
		// The fully qualified name avoids a clash with this package's own AdEventListener
		// interface.
		interstitial.loadAd(new com.startapp.android.publish.adsCommon.adListeners.AdEventListener() {

			public void onReceiveAd(Ad startAppAd) {
				listener.onInterstitialLoaded(ad);
			}

			public void onFailedToReceiveAd(Ad startAppAd) {
				listener.onInterstitialFailed(ad);
			}

		});
	}

	/**
	 * @ mostra o intersticial
	 * 
	 */
	@Override
	public void showInterstitial(final Interstitial2 ad) {

		// Without a prior load the field is null, and the ad is reported unavailable instead of
		// shown.
		if (interstitial != null && interstitial.isReady()) {
			interstitial.showAd(new AdDisplayListener() {

				public void adHidden(Ad startAppAd) {
					listener.onInterstitialClosed(ad);
				}

				public void adDisplayed(Ad startAppAd) {
					listener.onInterstitialShown(ad);
				}

				public void adClicked(Ad startAppAd) {
					listener.onInterstitialClicked(ad);
				}

				// A ready ad that still fails to display is reported as an interstitial failure.
				public void adNotDisplayed(Ad startAppAd) {
					listener.onInterstitialFailed(ad);
				}
			});
		} else {
			listener.onAdUnavailable(ad);
		}
	}

}
