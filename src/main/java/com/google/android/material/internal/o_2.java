package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Caches the width and ascent of one text measured with paint a. Field e is the dirty flag; it
 * starts true, so the first query always measures.
 */
public class o_2
{

  private final TextPaint         a = new TextPaint(Paint.ANTI_ALIAS_FLAG);

  private final TextAppearanceFontCallback   b = new TextAppearanceFontCallback() {


    @Override
    public void onFontRetrievalFailed(int reason) {
      // A failed font load still marks the cache dirty, so the next query remeasures with whatever
      // typeface the paint now holds. The callback is then asked to redraw.
      o_2.this.e = true;
      b_2 callback = (b_2) o_2.this.f.get();
      if (callback != null) {
        callback.a();
      }
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
      // A font resolved synchronously is skipped here because k marks the cache dirty itself after
      // applying the appearance.
      if (fontResolvedSynchronously) {
        return;
      }
      o_2.this.e = true;
      b_2 callback = (b_2) o_2.this.f.get();
      if (callback != null) {
        callback.a();
      }
    }

  };

  private float c;

  private float d;

  private boolean e = true;

  private TextAppearance g;

  /**
   * Weak reference, so this helper never keeps the callback alive; every use checks get() for null
   * first.
   */
  private WeakReference f = new WeakReference<>(null);

  public o_2(b_2 callback)
  {
    j(callback);
  }

  /**
   * Returns the length of the given text, if displayed using the current configurations.
   */
  private float d(CharSequence text)
  {
    return text == null ? 0 : a.measureText(text, 0, text.length());
  }

  /**
   * Returns the font ascent of the current configurations, or 0 for null text.
   */
  private float c(String text)
  {
    if (text == null)
      return 0;
    return Math.abs(a.getFontMetrics().ascent);
  }

  private void i(String text)
  {
    // Null text gives 0 for both width and ascent. Either query refreshes both values and clears
    // the dirty flag.
    c = d(text);
    d = c(text);
    e = false;
  }

  public TextAppearance e()
  {
    return g;
  }

  public float f(String text)
  {
    // While clean, the stored value is returned whatever text is passed. A caller must mark the
    // cache dirty (l or m) when the text changes.
    if (!e)
      return d;
    i(text);
    return d;
  }

  public TextPaint g()
  {
    return a;
  }

  /**
   * Measures the length of the given text. Compared to {@link #d(CharSequence)} this stores the
   * measured width and only measures again while marked dirty.
   */
  public float h(String text)
  {
    if (!e)
      return c;
    i(text);
    return c;
  }

  /**
   * Set the drawable callback.
   */
  public void j(b_2 callback)
  {
    f = new WeakReference<>(callback);
  }

  /**
   * Sets the text appearance to be used when measuring text.
   */
  public void k(TextAppearance textAppearance, Context context)
  {
    // Identity check: passing the same appearance again does nothing, not even a redraw. Passing
    // null keeps the paint unchanged but still notifies the callback.
    if (this.g != textAppearance)
    {
      this.g = textAppearance;
      if (textAppearance != null)
      {
        textAppearance.updateMeasureState(context, a, b);
        // Apply the callback's drawable state to the TextPaint.
        b_2 callback = (b_2) f.get();
        if (callback != null)
          a.drawableState = callback.getState();
        textAppearance.updateDrawState(context, this.a, this.b);
        e = true;
      }
      b_2 callback = (b_2) f.get();
      if (callback != null)
      {
        callback.a();
        callback.onStateChange(callback.getState());
      }
    }
  }

  public void l(boolean dirty)
  {
    this.e = dirty;
  }

  public void m(boolean dirty)
  {
    this.e = dirty;
  }

  public void n(Context context)
  {
    g.updateDrawState(context, this.a, this.b);
  }

  public interface b_2
  {

    void a();

    int[] getState();

    boolean onStateChange(int[] state);
  }
}
