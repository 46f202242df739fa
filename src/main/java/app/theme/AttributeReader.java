/*
 * Reads values out of styled attribute arrays, falling back to the array's own getter when the
 * resource id is missing, is zero or resolves to null. The dimension reader also resolves a theme
 * attribute reference against the context's theme. The remaining helpers pick between two
 * attribute indices or inspect the configuration's font scale.
 */
package app.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.widget.TintTypedArray;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.resources.TextAppearance;

/**
 * Static helpers for reading styled attributes. Where an attribute holds a resource id, the copy
 * from AppCompatResources wins over the array's own value.
 */
public abstract class AttributeReader {
  public static ColorStateList resolveColorStateList(Context context, TypedArray types,
      int index) {
    if (types.hasValue(index)) {
      int colorStateResId = types.getResourceId(index, 0);
      if (colorStateResId != 0) {
        ColorStateList colorStateList =
            AppCompatResources.getColorStateList(context, colorStateResId);
        if (colorStateList != null) {
          return colorStateList;
        }
      }
    }
    return types.getColorStateList(index);
  }

  /**
   * Performs the same lookup as resolveColorStateList, for the AppCompat TintTypedArray wrapper.
   */
  public static ColorStateList resolveColorStateListCompat(Context context, TintTypedArray types,
      int index) {
    if (types.hasValue(index)) {
      int colorStateResId = types.getResourceId(index, 0);
      if (colorStateResId != 0) {
        ColorStateList colorStateList =
            AppCompatResources.getColorStateList(context, colorStateResId);
        if (colorStateList != null) {
          return colorStateList;
        }
      }
    }
    return types.getColorStateList(index);
  }

  public static int resolveDimensionPixelSize(Context context, TypedArray types, int index,
      int defaultValue) {
    TypedValue value = new TypedValue();
    // A theme attribute reference is resolved against the current theme.
    if (types.getValue(index, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
      int attribute = value.data;
      // The one-element array is read at index 0 and recycled after use. If the theme has no value
      // for the attribute, defaultValue is returned.
      TypedArray attrTypes = context.getTheme().obtainStyledAttributes(new int[]{attribute});
      int dimen = attrTypes.getDimensionPixelSize(0, defaultValue);
      attrTypes.recycle();
      return dimen;
    } else {
      // Plain dimensions, and indices with no value, go straight to the array, which returns
      // defaultValue when nothing is set.
      return types.getDimensionPixelSize(index, defaultValue);
    }
  }

  public static Drawable resolveDrawable(Context context, TypedArray types, int index) {
    if (types.hasValue(index)) {
      int resId = types.getResourceId(index, 0);
      if (resId != 0) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable != null) {
          return drawable;
        }
      }
    }
    return types.getDrawable(index);
  }

  public static float getFontScale(Context context) {
    Configuration config = context.getResources().getConfiguration();
    return config.fontScale;
  }

  /**
   * Returns firstId when the array holds a value there and secondId otherwise, without checking
   * that secondId has a value.
   */
  static int selectIfPresent(TypedArray a, int firstId, int secondId) {
    return a.hasValue(firstId) ? firstId : secondId;
  }

  /**
   * Returns null when the index has no value or does not hold a resource id, so callers must check
   * for null.
   */
  public static TextAppearance getTextAppearance(Context context, TypedArray types, int index) {
    if (types.hasValue(index)) {
      int ap = types.getResourceId(index, 0);
      if (ap != 0) {
        return new TextAppearance(context, ap);
      }
    }
    return null;
  }

  public static boolean isLargeFontScale(Context context) {
    Configuration config = context.getResources().getConfiguration();
    // For example, a fontScale of 1.5 counts as large but not as extra large, because the
    // extra-large check needs at least 2.0.
    return config.fontScale >= 1.3f;
  }

  public static boolean isExtraLargeFontScale(Context context) {
    Configuration config = context.getResources().getConfiguration();
    return config.fontScale >= 2.0f;
  }
}
