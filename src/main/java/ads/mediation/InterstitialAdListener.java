package ads.mediation;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

import z1.b_2;

/**
 * Interstitial callbacks. A load failure reports a bare int code, while a show failure carries an
 * error object.
 */
public abstract interface InterstitialAdListener
{
  public abstract void onAdFailedToLoad(MediationInterstitialAdapter adapter, int errorCode);
  
  public abstract void onAdFailedToShow(MediationInterstitialAdapter adapter, b_2 error);
  
  public abstract void onAdOpened(MediationInterstitialAdapter adapter);
  
  public abstract void onAdClosed(MediationInterstitialAdapter adapter);
  
  public abstract void onAdLeftApplication(MediationInterstitialAdapter adapter);
}
