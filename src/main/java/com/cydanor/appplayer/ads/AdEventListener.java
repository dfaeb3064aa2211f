package com.cydanor.appplayer.ads;

import com.cydanor.appplayer.model.Interstitial2;

/**
 * @Conexão pela qual as classes gerenciadora de cada rede de anúncios devem
 *            repassar os eventos. Devem ser utilizadas por
 *            {@link AppnextAdProvider},{@link AdmobAdProvider},{@link FacebookAdProvider},
 *            {@link StartAppAdProvider}.
 * 
 * @see AppnextAdProvider @see AdmobAdProvider @see FacebookAdProvider @see
 *      StartAppAdProvider
 * 
 */
public interface AdEventListener {

	/**
	 * Raised for any banner load failure, with no detail of which network or why.
	 */
	void onBannerError();

	void onInterstitialFailed(Interstitial2 ad);

	void onInterstitialLoaded(Interstitial2 ad);

	/**
	 * Raised by showInterstitial when nothing is loaded yet, so callers should not treat it as a
	 * load failure.
	 */
	void onAdUnavailable(Interstitial2 ad);

	void onInterstitialClicked(Interstitial2 ad);

	void onInterstitialClosed(Interstitial2 ad);

	void onInterstitialShown(Interstitial2 ad);
}
