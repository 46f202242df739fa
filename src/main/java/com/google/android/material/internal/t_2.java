package com.google.android.material.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class t_2
{


  /**
   * A utility class representing a view's relative padding on each of its 4 edges.
   */
  public static class d_2
  {
    public int a;
    public int b;
    public int c;
    public int d;

    public d_2(int start, int top, int end, int bottom)
    {
      this.a = start;
      this.b = top;
      this.c = end;
      this.d = bottom;
    }

    /**
     * Copies all four edges, so changing the copy leaves the original unchanged.
     */
    public d_2(d_2 other)
    {
      this.a = other.a;
      this.b = other.b;
      this.c = other.c;
      this.d = other.d;
    }
  }

  /**
   * An interface representing a listener to be invoked with view padding. This listener will be
   * called with the view's initial padding after a request is made to apply insets.
   */
  public interface c_2
  {
    WindowInsetsCompat a(View view, WindowInsetsCompat insets, d_2 initialPadding);
  }

  public static void b(View view, final c_2 listener)
  {
    // Padding is captured once, when the listener is installed. Each call gets a fresh copy, so
    // edits made by the listener never carry into later calls.
    final d_2 initialPadding =
        new d_2(ViewCompat.getPaddingStart(view), view.getPaddingTop(), ViewCompat.getPaddingEnd(view),
            view.getPaddingBottom());

    ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
      @Override
      public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets)
      {
        return listener.a(view, insets, new d_2(initialPadding));
      }
    });
    j(view);
  }

  /** Converts an intrinsic dp to a pixel value. */
  public static float c(Context context, int dp)
  {
    // Scales by display density. For example, 8 dp on a density 2.0 screen gives 16.0 px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
  }


  /**
   * Returns null when the background yields no ColorStateList. Otherwise it returns the default
   * color, whatever the view's current state.
   */
  public static Integer d(View view)
  {
    // Material's DrawableUtils.getColorStateListOrNull, absent from the version built here.
    android.graphics.drawable.Drawable background = view.getBackground();
    ColorStateList stateList = background instanceof android.graphics.drawable.ColorDrawable
        ? ColorStateList.valueOf(((android.graphics.drawable.ColorDrawable) background).getColor())
        : android.os.Build.VERSION.SDK_INT >= 29 && background instanceof android.graphics.drawable.ColorStateListDrawable
            ? ((android.graphics.drawable.ColorStateListDrawable) background).getColorStateList() : null;
    if (stateList != null)
    {
      return stateList.getDefaultColor();
    }
    return null;
  }

  private static InputMethodManager e(View view)
  {
    return (InputMethodManager) androidx.core.content.ContextCompat.getSystemService(view.getContext(), InputMethodManager.class);
  }

  /** Sums {@code ViewCompat.getElevation} over all ancestors of the view that are views. */
  public static float f(View view)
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

  public static boolean g(View view)
  {
    return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
  }

  private static void h(View view, boolean showImplicit)
  {
    l(view, showImplicit);
  }

  /**
   * Maps a tint mode attribute value to a {@link PorterDuff.Mode}, returning the given default for
   * unknown values.
   */
  public static PorterDuff.Mode i(int value, PorterDuff.Mode defaultMode)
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
  public static void j(View view)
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
              // The listener removes itself first, so k0 runs only on the first attach and not on
              // every later one.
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

  public static void k(final View view, final boolean showImplicit)
  {
    // Show the keyboard later from the view's message queue.
    view.requestFocus();
    view.post(() -> h(view, showImplicit));
  }

  public static void l(View view, boolean showImplicit)
  {
    // The insets controller is only tried when showImplicit is true and one exists; every other
    // path ends in showSoftInput.
    if (showImplicit)
    {
      WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(view);
      if (insetsController != null)
      {
        insetsController.show(WindowInsetsCompat.Type.ime());
        return;
      }
    }
    int flags = 1; // InputMethodManager.SHOW_IMPLICIT
    e(view).showSoftInput(view, flags);
  }
}
