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
  private final String data;
  private final Bundle serverBundle;
  private final Bundle extrasBundle;
  private final boolean testMode;
  private final Location location;
  private final int firstFlag;
  private final int secondFlag;
  private final String firstValue;
  private final String secondValue;

  public AdRequestBase(Context context, String data, Bundle serverBundle, Bundle extrasBundle, boolean testMode, Location location, int firstFlag, int secondFlag, String firstValue, String secondValue)
  {
    this.context = context;
    this.data = data;
    this.serverBundle = serverBundle;
    this.extrasBundle = extrasBundle;
    this.testMode = testMode;
    this.location = location;
    this.firstFlag = firstFlag;
    this.secondFlag = secondFlag;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
  }
}
