package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Caches the width and ascent of one text measured with textPaint. textSizeDirty is the dirty flag;
 * it starts true, so the first query always measures.
 */
public class o_2
{

  private final TextPaint         textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

  private final TextAppearanceFontCallback   fontCallback = new TextAppearanceFontCallback() {


    @Override
    public void onFontRetrievalFailed(int reason) {
      // A failed font load still marks the cache dirty, so the next query remeasures with whatever
      // typeface the paint now holds. The callback is then asked to redraw.
      o_2.this.textSizeDirty = true;
      TextDrawableDelegate callback = (TextDrawableDelegate) o_2.this.delegate.get();
      if (callback != null) {
        callback.onTextSizeChange();
      }
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
      // A font resolved synchronously is skipped here because setTextAppearance marks the cache
      // dirty itself after applying the appearance.
      if (fontResolvedSynchronously) {
        return;
      }
      o_2.this.textSizeDirty = true;
      TextDrawableDelegate callback = (TextDrawableDelegate) o_2.this.delegate.get();
      if (callback != null) {
        callback.onTextSizeChange();
      }
    }

  };

  private float textWidth;

  private float textHeight;

  private boolean textSizeDirty = true;

  private TextAppearance textAppearance;

  /**
   * Weak reference, so this helper never keeps the callback alive; every use checks get() for null
   * first.
   */
  private WeakReference delegate = new WeakReference<>(null);

  public o_2(TextDrawableDelegate callback)
  {
    setDelegate(callback);
  }

  /**
   * Returns the length of the given text, if displayed using the current configurations.
   */
  private float calculateTextWidth(CharSequence text)
  {
    return text == null ? 0 : textPaint.measureText(text, 0, text.length());
  }

  /**
   * Returns the font ascent of the current configurations, or 0 for null text.
   */
  private float calculateTextHeight(String text)
  {
    if (text == null)
      return 0;
    return Math.abs(textPaint.getFontMetrics().ascent);
  }

  private void refreshTextDimens(String text)
  {
    // Null text gives 0 for both width and ascent. Either query refreshes both values and clears
    // the dirty flag.
    textWidth = calculateTextWidth(text);
    textHeight = calculateTextHeight(text);
    textSizeDirty = false;
  }

  public TextAppearance getTextAppearance()
  {
    return textAppearance;
  }

  public float getTextHeight(String text)
  {
    // While clean, the stored value is returned whatever text is passed. A caller must mark the
    // cache dirty (setTextWidthDirty or setTextSizeDirty) when the text changes.
    if (!textSizeDirty)
      return textHeight;
    refreshTextDimens(text);
    return textHeight;
  }

  public TextPaint getTextPaint()
  {
    return textPaint;
  }

  /**
   * Measures the length of the given text. Compared to {@link #calculateTextWidth(CharSequence)}
   * this stores the measured width and only measures again while marked dirty.
   */
  public float getTextWidth(String text)
  {
    if (!textSizeDirty)
      return textWidth;
    refreshTextDimens(text);
    return textWidth;
  }

  /**
   * Set the drawable callback.
   */
  public void setDelegate(TextDrawableDelegate callback)
  {
    delegate = new WeakReference<>(callback);
  }

  /**
   * Sets the text appearance to be used when measuring text.
   */
  public void setTextAppearance(TextAppearance textAppearance, Context context)
  {
    // Identity check: passing the same appearance again does nothing, not even a redraw. Passing
    // null keeps the paint unchanged but still notifies the callback.
    if (this.textAppearance != textAppearance)
    {
      this.textAppearance = textAppearance;
      if (textAppearance != null)
      {
        textAppearance.updateMeasureState(context, textPaint, fontCallback);
        // Apply the callback's drawable state to the TextPaint.
        TextDrawableDelegate callback = (TextDrawableDelegate) delegate.get();
        if (callback != null)
          textPaint.drawableState = callback.getState();
        textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
        textSizeDirty = true;
      }
      TextDrawableDelegate callback = (TextDrawableDelegate) delegate.get();
      if (callback != null)
      {
        callback.onTextSizeChange();
        callback.onStateChange(callback.getState());
      }
    }
  }

  public void setTextWidthDirty(boolean dirty)
  {
    this.textSizeDirty = dirty;
  }

  public void setTextSizeDirty(boolean dirty)
  {
    this.textSizeDirty = dirty;
  }

  public void updateTextPaintDrawState(Context context)
  {
    textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
  }

  public interface TextDrawableDelegate
  {

    void onTextSizeChange();

    int[] getState();

    boolean onStateChange(int[] state);
  }
}
