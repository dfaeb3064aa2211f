/*
 * Adapts the Facebook Audience Network SDK to AdProvider by turning banner and interstitial SDK
 * callbacks into calls on the inherited listener, which must be set before an ad is created.
 * loadInterstitial keeps the newest InterstitialAd in a field that showInterstitial then checks.
 */
package com.cydanor.appplayer.ads;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cydanor.appplayer.model.Interstitial2;

/**
 * @Provider que controla o facebook ADs
 * 
 */
public class FacebookAdProvider extends AdProvider {

	private InterstitialAd interstitial;

	/**
	 * @ cria o banner
	 * @return view do banner
	 */
	@Override
	public View createBanner(Activity activity, String placementId) {

		final AdView adView = new AdView(activity, placementId, AdSize.BANNER_HEIGHT_50);
		adView.loadAd();

		// Only onError reaches the listener, as a banner error; click, load and impression are
		// ignored.
		adView.setAdListener(new AdListener() {

			public void onAdClicked(Ad ad) {

			}

			public void onAdLoaded(Ad ad) {
			}

			public void onError(Ad ad, AdError error) {
				listener.onBannerError();
			}

			public void onLoggingImpression(Ad ad) {
			}
		});

		return adView;

	}

	/**
	 * @ cria o intertsticial
	 * 
	 */
	@Override
	public void loadInterstitial(Activity activity, final Interstitial2 ad) {

		interstitial = new InterstitialAd(activity, ad.getPlacementId());
		// The listener is attached before loadAd below, so the load result of this request is
		// routed to it.
		interstitial.setAdListener(new InterstitialAdListener() {

			public void onAdClicked(Ad facebookAd) {
				listener.onInterstitialClicked(ad);
			}

			public void onAdLoaded(Ad facebookAd) {
				listener.onInterstitialLoaded(ad);
			}

			public void onError(Ad facebookAd, AdError error) {
				listener.onInterstitialFailed(ad);
			}

			public void onInterstitialDismissed(Ad facebookAd) {
				listener.onInterstitialClosed(ad);
			}

			// Shown is reported from this SDK callback, which is why showInterstitial does not
			// report it itself.
			public void onInterstitialDisplayed(Ad facebookAd) {
				listener.onInterstitialShown(ad);				
			}

			public void onLoggingImpression(Ad facebookAd) {
			}

		});

		interstitial.loadAd();

	}

	/**
	 * @ mostra o intersticial
	 * 
	 */
	@Override
	public void showInterstitial(Interstitial2 ad) {

		// The field is null before the first load; a missing, unfinished or failed load goes to
		// onAdUnavailable.
		if (interstitial != null && interstitial.isAdLoaded()) {
			interstitial.show();
		} else {
			listener.onAdUnavailable(ad);
		}
	}

}
