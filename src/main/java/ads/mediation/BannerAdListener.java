/*
 * Callbacks that a banner mediation adapter reports through. They cover a load that succeeds or
 * fails with an AdError, opening, app events carrying a name and data string, closing, and leaving
 * the application. Each call passes the adapter that raised it.
 */
package ads.mediation;

import com.google.android.gms.ads.mediation.MediationBannerAdapter;

import com.google.android.gms.ads.AdError;

public abstract interface BannerAdListener
{
  public abstract void onAdLoaded(MediationBannerAdapter adapter);
  
  public abstract void onAdFailedToLoad(MediationBannerAdapter adapter, AdError error);
  
  public abstract void onAdOpened(MediationBannerAdapter adapter);
  
  public abstract void onAppEvent(MediationBannerAdapter adapter, String name, String data);
  
  public abstract void onAdClosed(MediationBannerAdapter adapter);
  
  public abstract void onAdLeftApplication(MediationBannerAdapter adapter);
}
