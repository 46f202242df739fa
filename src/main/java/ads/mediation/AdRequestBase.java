/*
 * Holds the settings of one mediated ad request, fixed once built: the app context, a bid
 * response, two bundles of parameters, the test flag, a location, two audience tags, a content
 * rating and a watermark. The constructor stores each argument as given, with no checks, so null
 * bundles or a null location pass straight through.
 */
package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * The configuration of a mediated ad request.
 */
public class AdRequestBase
{
  private final Context context;
  private final String bidResponse;
  private final Bundle serverParameters;
  private final Bundle mediationExtras;
  private final boolean isTestRequest;
  private final Location location;
  /**
   * Both tags are ints rather than booleans, so they can carry more than two states; whatever
   * value the caller passes is stored unchanged.
   */
  private final int taggedForChildDirectedTreatment;
  private final int taggedForUnderAgeTreatment;
  private final String maxAdContentRating;
  private final String watermark;

  public AdRequestBase(Context context, String bidResponse, Bundle serverParameters, Bundle mediationExtras, boolean isTestRequest, Location location, int taggedForChildDirectedTreatment, int taggedForUnderAgeTreatment, String maxAdContentRating, String watermark)
  {
    this.context = context;
    this.bidResponse = bidResponse;
    this.serverParameters = serverParameters;
    this.mediationExtras = mediationExtras;
    this.isTestRequest = isTestRequest;
    this.location = location;
    this.taggedForChildDirectedTreatment = taggedForChildDirectedTreatment;
    this.taggedForUnderAgeTreatment = taggedForUnderAgeTreatment;
    this.maxAdContentRating = maxAdContentRating;
    this.watermark = watermark;
  }
}
