/*
 * Wraps the Appnext SDK behind AdProvider. createBanner builds a banner and starts loading it, and
 * loadInterstitial creates an interstitial for the placement and wires its SDK callbacks to the
 * shared listener. showInterstitial then displays that interstitial if it has finished loading.
 * The listener inherited from AdProvider must be set before any of these run, because every error
 * and interstitial callback calls it directly.
 */
package com.cydanor.appplayer.ads;

import android.app.Activity;
import android.view.View;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerListener;
import com.appnext.banners.BannerSize;
import com.appnext.banners.BannerView;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.cydanor.appplayer.model.Interstitial2;

/**
 * @Provider que controla o appnext
 * 
 */
public class AppnextAdProvider extends AdProvider {

	/**
	 * Replaced on every loadInterstitial call, so showInterstitial always acts on the most recent
	 * load.
	 */
	private Interstitial interstitial;

	/**
	 * @ cria o banner para a activity
	 * @return beanner
	 */
	@Override
	public View createBanner(Activity activity, String placementId) {

		BannerView bannerView = new BannerView(activity);
		bannerView.setPlacementId(placementId);
		bannerView.setBannerSize(BannerSize.BANNER);
		bannerView.loadAd(new BannerAdRequest());

		// Only onError is forwarded, as a banner error; impression, click and load just call the
		// defaults.
		bannerView.setBannerListener(new BannerListener() {

			public void adImpression() {
				super.adImpression();
			}

			public void onAdClicked() {
				super.onAdClicked();
			}

			public void onAdLoaded(String loadedPlacementId) {
				super.onAdLoaded(loadedPlacementId);
			}

			public void onError(AppnextError e) {
				super.onError(e);
				listener.onBannerError();
			}

		});

		return bannerView;
	}

	/**
	 * @ cria o intertsticial
	 * 
	 */
	@Override
	public void loadInterstitial(Activity activity, final Interstitial2 ad) {

		interstitial = new Interstitial(activity, ad.getPlacementId());
		interstitial.loadAd();

		interstitial.setOnAdErrorCallback(new OnAdError() {
			public void adError(String error) {
				listener.onInterstitialFailed(ad);
			}
		});

		interstitial.setOnAdClosedCallback(new OnAdClosed() {
			public void onAdClosed() {
				listener.onInterstitialClosed(ad);
			}
		});

		interstitial.setOnAdClickedCallback(new OnAdClicked() {
			public void adClicked() {
				listener.onInterstitialClicked(ad);
			}
		});

		interstitial.setOnAdLoadedCallback(new OnAdLoaded() {
			public void adLoaded(String placementId) {
				listener.onInterstitialLoaded(ad);
			}
		});
	}

	/**
	 * @ mostra o intersticial
	 * 
	 */
	@Override
	public void showInterstitial(Interstitial2 ad) {

		// The field is null before the first load, and that case, like an unfinished load, ends in
		// onAdUnavailable.
		if (interstitial != null && interstitial.isAdLoaded()) {
			interstitial.showAd();
			// Shown is reported right after showAd returns, not from an SDK callback.
			listener.onInterstitialShown(ad);			
		} else {
			listener.onAdUnavailable(ad);
		}
	}

}
