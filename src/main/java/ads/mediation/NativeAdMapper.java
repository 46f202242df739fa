/*
 * Adds native-ad settings to AdMapper: an extras map, click and impression override flags, and the
 * two options objects that getIcon and getMediaContent return.
 */
package ads.mediation;

import java.util.Map;

public abstract interface NativeAdMapper
  extends AdMapper
{
  public abstract Map getExtras();
  
  public abstract boolean isOverrideClickHandling();
  
  public abstract com.google.android.gms.ads.nativead.NativeAdOptions getIcon();
  
  public abstract com.google.android.gms.ads.formats.NativeAdOptions getMediaContent();
  
  public abstract boolean isOverrideImpressionRecording();
}
