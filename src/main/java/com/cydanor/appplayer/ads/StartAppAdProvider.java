package com.cydanor.appplayer.ads;

import android.app.Activity;
import android.view.View;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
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

		// The SDK is started with the placement id on every banner creation; the banner variant
		// passes true, the interstitial variant false.
		StartAppSDK.a(activity, placementId, true);
		StartAppAd.q();

		com.startapp.android.publish.ads.c.a_2 startAppBanner2 = new com.startapp.android.publish.ads.c.a_2(activity);
		// Only the second callback is forwarded as a banner error; the other two are ignored.
		startAppBanner2.setBannerListener(new com.startapp.android.publish.ads.c.c() {

			public void a(View p1) {

			}

			public void b(View p1) {
				listener.onBannerError();
			}

			public void c(View p1) {

			}
		});

		return startAppBanner2;
	}

	/**
	 * @ cria o intertsticial
	 * 
	 */
	@Override
	public void loadInterstitial(Activity activity, final Interstitial2 ad) {

		// The SDK is started again here with the interstitial's placement id, independent of any
		// banner setup.
		StartAppSDK.a(activity, ad.getPlacementId(), false);
		StartAppAd.q();

		interstitial = new StartAppAd(activity);
		// Only load success and failure are wired at load time; show events are attached in
		// showInterstitial.
		interstitial.a(new com.startapp.android.publish.adsCommon.b.b() {

			public void a(com.startapp.android.publish.adsCommon.a_2 p1) {
				listener.onInterstitialLoaded(ad);
			}

			public void b(com.startapp.android.publish.adsCommon.a_2 p1) {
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

		if (interstitial != null && interstitial.m()) {
			// Closed, shown, clicked and failed events are wired per show call and bound to the ad
			// passed here.
			interstitial.a(new com.startapp.android.publish.adsCommon.b.a() {

				public void a(com.startapp.android.publish.adsCommon.a_2 p1) {
					listener.onInterstitialClosed(ad);
				}

				public void b(com.startapp.android.publish.adsCommon.a_2 p1) {
					listener.onInterstitialShown(ad);
				}

				public void c(com.startapp.android.publish.adsCommon.a_2 p1) {
					listener.onInterstitialClicked(ad);
				}

				public void d(com.startapp.android.publish.adsCommon.a_2 p1) {
					listener.onInterstitialFailed(ad);
				}
			});
		} else {
			listener.onAdUnavailable(ad);
		}
	}

}
