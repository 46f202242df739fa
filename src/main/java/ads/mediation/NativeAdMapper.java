package ads.mediation;

import java.util.Map;

/**
 * Adds native-only fields on top of AdMapper: extras, icon, media content and the two override
 * flags.
 */
public abstract interface NativeAdMapper
  extends AdMapper
{
  public abstract Map getExtras();
  
  public abstract boolean isOverrideClickHandling();
  
  public abstract Q1.d_2 getIcon();
  
  public abstract C1.e_2 getMediaContent();
  
  public abstract boolean isOverrideImpressionRecording();
}
