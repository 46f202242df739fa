/*
 * Declares request settings mediation code can read: consent, test mode, keywords, gender.
 */
package ads.mediation;

import java.util.Set;

public abstract interface AdMapper
{
  public abstract boolean isConsentRequired();
  
  public abstract boolean isTestMode();
  
  public abstract Set getKeywords();
  
  public abstract int getGender();
}
