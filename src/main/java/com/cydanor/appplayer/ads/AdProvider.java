package com.cydanor.appplayer.ads;

import android.app.Activity;
import android.view.View;

import com.cydanor.appplayer.model.Interstitial2;

/**
 * @Provedor genérico utilizado por diferentes redes de Ads. Os eventos de cada
 *            rede são repassados ao {@link AdEventListener} deste provedor
 *            pelas seguintes classes:
 *            {@link AppnextAdProvider},{@link AdmobAdProvider},{@link FacebookAdProvider},
 *            {@link StartAppAdProvider}.
 * 
 * @see AppnextAdProvider @see AdmobAdProvider @see FacebookAdProvider @see
 *      StartAppAdProvider
 * 
 */
public abstract class AdProvider {

	/**
	 * Shared by every event callback of the subclasses with no null check, so it must be set
	 * before any banner or interstitial is created.
	 */
	public AdEventListener listener = null;

	/**
	 * @Cria o banner para a Activity
	 * 
	 * @param activity
	 *            Activity parent
	 * @param placementId
	 *            id gerado pela rede de ANs
	 * @return view do banner
	 */
	public abstract View createBanner(Activity activity, String placementId);

	/**
	 * @Carrega o Interstitial
	 * 
	 * @param activity
	 *            Activity parent
	 * @param ad
	 *            objeto {@link Interstitial2} com configuração refente ao anúncio
	 */
	public abstract void loadInterstitial(Activity activity, Interstitial2 ad);

	/**
	 * @Mostra o Interstitial
	 * 
	 * @param ad
	 *            objeto {@link Interstitial2} com configuração refente ao anúncio
	 */
	public abstract void showInterstitial(Interstitial2 ad);
}
