package com.google.android.material.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class t_2
{


  /**
   * A utility class representing a view's relative padding on each of its 4 edges.
   */
  public static class RelativePadding
  {
    public int start;
    public int top;
    public int end;
    public int bottom;

    public RelativePadding(int start, int top, int end, int bottom)
    {
      this.start = start;
      this.top = top;
      this.end = end;
      this.bottom = bottom;
    }

    /**
     * Copies all four edges, so changing the copy leaves the original unchanged.
     */
    public RelativePadding(RelativePadding other)
    {
      this.start = other.start;
      this.top = other.top;
      this.end = other.end;
      this.bottom = other.bottom;
    }
  }

  /**
   * An interface representing a listener to be invoked with view padding. This listener will be
   * called with the view's initial padding after a request is made to apply insets.
   */
  public interface OnApplyWindowInsetsListener
  {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets,
        RelativePadding initialPadding);
  }

  public static void doOnApplyWindowInsets(View view, final OnApplyWindowInsetsListener listener)
  {
    // Padding is captured once, when the listener is installed. Each call gets a fresh copy, so
    // edits made by the listener never carry into later calls.
    final RelativePadding initialPadding =
        new RelativePadding(ViewCompat.getPaddingStart(view), view.getPaddingTop(), ViewCompat.getPaddingEnd(view),
            view.getPaddingBottom());

    ViewCompat.setOnApplyWindowInsetsListener(view, new androidx.core.view.OnApplyWindowInsetsListener() {
      @Override
      public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets)
      {
        return listener.onApplyWindowInsets(view, insets, new RelativePadding(initialPadding));
      }
    });
    requestApplyInsetsWhenAttached(view);
  }

  /** Converts an intrinsic dp to a pixel value. */
  public static float dpToPx(Context context, int dp)
  {
    // Scales by display density. For example, 8 dp on a density 2.0 screen gives 16.0 px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }


  /**
   * Returns null when the background yields no ColorStateList. Otherwise it returns the default
   * color, whatever the view's current state.
   */
  public static Integer getBackgroundColor(View view)
  {
    // Material's DrawableUtils.getColorStateListOrNull, absent from the version built here.
    android.graphics.drawable.Drawable background = view.getBackground();
    ColorStateList stateList = background instanceof android.graphics.drawable.ColorDrawable
        ? ColorStateList.valueOf(((android.graphics.drawable.ColorDrawable) background).getColor())
        : android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && background instanceof android.graphics.drawable.ColorStateListDrawable
            ? ((android.graphics.drawable.ColorStateListDrawable) background).getColorStateList() : null;
    if (stateList != null)
    {
      return stateList.getDefaultColor();
    }
    return null;
  }

  private static InputMethodManager getInputMethodManager(View view)
  {
    return androidx.core.content.ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
  }

  /** Sums {@code ViewCompat.getElevation} over all ancestors of the view that are views. */
  public static float getParentAbsoluteElevation(View view)
  {
    // The walk stops at the first parent that is not a View, which adds nothing. A view with no
    // parent returns 0.
    float offset = 0;
    ViewParent parent = view.getParent();
    while (parent instanceof View)
    {
      View parentView = (View) parent;
      offset += ViewCompat.getElevation(parentView);
      parent = parentView.getParent();
    }
    return offset;
  }

  public static boolean isLayoutRtl(View view)
  {
    return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Maps a tint mode attribute value to a {@link PorterDuff.Mode}, returning the given default for
   * unknown values.
   */
  public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode)
  {
    switch (value)
    {
      case 3:
        return PorterDuff.Mode.SRC_OVER;
      case 5:
        return PorterDuff.Mode.SRC_IN;
      case 9:
        return PorterDuff.Mode.SRC_ATOP;
      case 14:
        return PorterDuff.Mode.MULTIPLY;
      case 15:
        return PorterDuff.Mode.SCREEN;
      case 16:
        return PorterDuff.Mode.ADD;
      default:
        return defaultMode;
    }
  }

  /**
   * Calls {@link ViewCompat#requestApplyInsets(View)} now if the view is attached, otherwise once it gets attached.
   */
  public static void requestApplyInsetsWhenAttached(View view)
  {
    if (ViewCompat.isAttachedToWindow(view))
    {
      ViewCompat.requestApplyInsets(view);
    }
    else
    {
      view.addOnAttachStateChangeListener(
          new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v)
            {
              // The listener removes itself first, so requestApplyInsets runs only on the first
              // attach and not on every later one.
              v.removeOnAttachStateChangeListener(this);
              ViewCompat.requestApplyInsets(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
              // Do nothing.
            }
          });
    }
  }

  public static void requestFocusAndShowKeyboard(final View view,
      final boolean useWindowInsetsController)
  {
    // Show the keyboard later from the view's message queue.
    view.requestFocus();
    view.post(() -> showKeyboard(view, useWindowInsetsController));
  }

  public static void showKeyboard(View view, boolean useWindowInsetsController)
  {
    // The insets controller is only tried when useWindowInsetsController is true and one exists;
    // every other path ends in showSoftInput.
    if (useWindowInsetsController)
    {
      WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(view);
      if (insetsController != null)
      {
        insetsController.show(WindowInsetsCompat.Type.ime());
        return;
      }
    }
    getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }
}
