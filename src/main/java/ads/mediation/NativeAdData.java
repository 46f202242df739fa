/*
 * Holds the assets of one native ad with final getters and setters, so subclasses cannot change
 * how those values are stored. Subclasses must implement trackViews to bind the ad to its
 * clickable and non-clickable views. They may override the click, untrack, cleanup, aspect-ratio,
 * video and ad-view hooks, which here do nothing or return the stored defaults. A new object has
 * null assets, zero ratios, false flags and an empty extras bundle.
 */
package ads.mediation;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.VideoController;

public abstract class NativeAdData
{
  private String headline;
  /**
   * Untyped and stored by reference: setImages keeps the caller's list, so later changes to that
   * list show through getImages.
   */
  private List images;
  private String body;
  private NativeAd.Image icon;
  private String callToAction;
  private String advertiser;
  /**
   * Boxed so that a missing rating can stay null, and getStarRating returns it as is; unboxing a
   * null to double would throw.
   */
  private Double starRating;
  private String store;
  private String price;
  private VideoController videoController;
  private boolean hasVideoContent;
  private View adView;
  private View mediaView;
  private Object nativeData;
  private boolean overrideImpressionRecording;
  private boolean overrideClickHandling;
  private float mediaContentAspectRatio;
  /**
   * Made at construction, so getExtras never returns null, and callers add to this same bundle
   * rather than a copy.
   */
  private Bundle extras = new Bundle();
  
  public final String getAdvertiser()
  {
    return this.advertiser;
  }
  
  public final void setAdvertiser(String advertiser)
  {
    this.advertiser = advertiser;
  }
  
  public final String getBody()
  {
    return this.body;
  }
  
  public final void setBody(String body)
  {
    this.body = body;
  }
  
  public final String getCallToAction()
  {
    return this.callToAction;
  }
  
  public final void setCallToAction(String callToAction)
  {
    this.callToAction = callToAction;
  }
  
  public float getMinimumAspectRatio()
  {
    return 0.0F;
  }
  
  public float getMaximumAspectRatio()
  {
    return 0.0F;
  }
   public final Bundle getExtras()	{	
	   return this.extras;	
	   }
   public final String getHeadline()	{
	   
	   return this.headline;	
	   }
  public final void setHeadline(String headline)	{
	  this.headline = headline;	
	  }
  
  public final NativeAd.Image getIcon()
  {
    return this.icon;
  }
  
  public final void setIcon(NativeAd.Image icon)
  {
    this.icon = icon;
  }
  
  public final List getImages()
  {
    return this.images;
  }
  
  public final void setImages(List images)
  {
    this.images = images;
  }
  
  public float getMediaContentAspectRatio()
  {
    return this.mediaContentAspectRatio;
  }
  
  public final boolean getOverrideImpressionRecording()
  {
    return this.overrideImpressionRecording;
  }
  
  public final void setOverrideImpressionRecording(boolean overrideImpressionRecording)
  {
    this.overrideImpressionRecording = overrideImpressionRecording;
  }
  
  public final boolean getOverrideClickHandling()
  {
    return this.overrideClickHandling;
  }
  
  public final void setOverrideClickHandling(boolean overrideClickHandling)
  {
    this.overrideClickHandling = overrideClickHandling;
  }
  
  public final String getPrice()
  {
    return this.price;
  }
  
  public final void setPrice(String price)
  {
    this.price = price;
  }
  
  public final Double getStarRating()
  {
    return this.starRating;
  }
  
  public final void setStarRating(Double starRating)
  {
    this.starRating = starRating;
  }
  
  public final String getStore()
  {
    return this.store;
  }
  
  public final void setStore(String store)
  {
    this.store = store;
  }
  
  /**
   * A no-op here, as are untrackView and cleanUp, so a subclass overrides only the hooks it needs.
   */
  public void handleClick(View view) {}
  
  /**
   * The only abstract method: each subclass must register the ad's view together with its maps of
   * clickable and non-clickable views.
   */
  public abstract void trackViews(View view, Map clickableViews, Map nonClickableViews);
  
  public void untrackView(View view) {}
  
  public boolean hasVideoContent()
  {
    return this.hasVideoContent;
  }
  
  public View getAdView()
  {
    return this.adView;
  }
  
  public void cleanUp() {}
  
  public final View getMediaView()
  {
    return this.mediaView;
  }
  
  public final VideoController getVideoController()
  {
    return this.videoController;
  }
  
  public final Object getNativeData()
  {
    return this.nativeData;
  }
  
  public final void setNativeData(Object nativeData)
  {
    this.nativeData = nativeData;
  }
  
  public final void setVideoController(VideoController videoController)
  {
    this.videoController = videoController;
  }
}
