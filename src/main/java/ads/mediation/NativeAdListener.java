/*
 * Callbacks that a native mediation adapter reports through. A load may be announced plainly, with
 * a NativeAdData, or with a qh object. App events carry a qh object and a string value.
 * Impressions, opening, closing and failures with an AdError each have their own call.
 */
package ads.mediation;

import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.internal.ads.qh;

import com.google.android.gms.ads.AdError;

public abstract interface NativeAdListener
{
  public abstract void onAdLoaded(MediationNativeAdapter adapter);
  
  public abstract void onNativeAdLoaded(MediationNativeAdapter adapter, NativeAdData adData);
  
  public abstract void onUnifiedNativeAdLoaded(MediationNativeAdapter adapter, qh nativeAd);
  
  public abstract void onAdOpened(MediationNativeAdapter adapter);
  
  public abstract void onAdClosed(MediationNativeAdapter adapter);
  
  public abstract void onAdFailedToLoad(MediationNativeAdapter adapter, AdError error);
  
  public abstract void onAppEvent(MediationNativeAdapter adapter, qh nativeAd, String value);
  
  public abstract void onAdImpression(MediationNativeAdapter adapter);
}
