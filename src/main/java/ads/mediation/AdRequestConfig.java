package ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.Lg;

public class AdRequestConfig
  extends AdRequestBase
{
  private final Lg config;
  
  /**
   * Every argument except config goes to the superclass unchanged and in the same order.
   */
  public AdRequestConfig(Context context, String data, Bundle serverBundle, Bundle extrasBundle, boolean testMode, Location location, int firstFlag, int secondFlag, String firstValue, String secondValue, Lg config)
  {
    super(context, data, serverBundle, extrasBundle, testMode, location, firstFlag, secondFlag, firstValue, secondValue);
    this.config = config;
  }
}
