package com.cydanor.appplayer.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cydanor.appplayer.model.Interstitial2;

/**
 * @Provider que controla o admob
 * 
 */
public class AdmobAdProvider extends AdProvider {

	// variável intersticial
	private InterstitialAd interstitial;

	/**
	 * @ cria o banner
	 * @return beanner
	 */
	@Override
	public View createBanner(Activity activity, String placementId) {

		// Size, unit id and listener are set but no load request is made here, so the caller must
		// load the returned view.
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(placementId);

		// avisa o listener quando o banner falha ao carregar
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);

				// informa o erro do banner
				listener.onBannerError();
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

		// carrega o Intersticial com base no activity e no id
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(ad.getPlacementId());

		// requisita o intersticial
		AdRequest adRequest = new AdRequest.Builder().build();
		// The listener is attached after loadAd, so a load that completes first may report no
		// loaded event.
		interstitial.loadAd(adRequest);

		// adiciona listener
		interstitial.setAdListener(new AdListener() {

			public void onAdClicked() {
				listener.onInterstitialClicked(ad);

			}

			public void onAdClosed() {
				listener.onInterstitialClosed(ad);
			}

			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				listener.onInterstitialFailed(ad);
			}

			public void onAdLoaded() {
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

		// Shown is reported right after the show call, not from a network callback, so it fires
		// even if display later fails.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
			listener.onInterstitialShown(ad);			
		} else {
			listener.onAdUnavailable(ad);
		}
	}

}
