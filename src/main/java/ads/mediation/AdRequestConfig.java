/*
 * Extends AdRequestBase by passing all ten request arguments to its constructor unchanged, and
 * keeps one extra config object.
 */
package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.Lg;

public class AdRequestConfig
  extends AdRequestBase
{
  /**
   * Final and set only in the constructor, after the superclass has taken the other arguments.
   */
  private final Lg config;
  
  public AdRequestConfig(Context context, String bidResponse, Bundle serverParameters, Bundle mediationExtras, boolean isTestRequest, Location location, int taggedForChildDirectedTreatment, int taggedForUnderAgeTreatment, String maxAdContentRating, String watermark, Lg config)
  {
    super(context, bidResponse, serverParameters, mediationExtras, isTestRequest, location, taggedForChildDirectedTreatment, taggedForUnderAgeTreatment, maxAdContentRating, watermark);
    this.config = config;
  }
}
