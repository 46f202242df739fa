/*
 * Callbacks that an interstitial mediation adapter reports through: opening, closing, leaving the
 * app, and failures. A load failure carries only an int code, while a failure to show carries an
 * AdError.
 */
package ads.mediation;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

import com.google.android.gms.ads.AdError;

public abstract interface InterstitialAdListener
{
  public abstract void onAdFailedToLoad(MediationInterstitialAdapter adapter, int errorCode);
  
  public abstract void onAdFailedToShow(MediationInterstitialAdapter adapter, AdError error);
  
  public abstract void onAdOpened(MediationInterstitialAdapter adapter);
  
  public abstract void onAdClosed(MediationInterstitialAdapter adapter);
  
  public abstract void onAdLeftApplication(MediationInterstitialAdapter adapter);
}
