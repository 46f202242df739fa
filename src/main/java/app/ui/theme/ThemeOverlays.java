/*
 * Wraps a view's context in its material theme overlay. wrapWithStyle resolves the overlay from
 * the view's attributes or default style and wraps the context in it once. It then reapplies any
 * theme set on the view itself, so that theme still takes precedence.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlays {
    
    private static final int[] THEME_ATTRS = new int[] {
        android.R.attr.theme, com.google.android.material.R.attr.theme
    };
    
    private static final int[] STYLE_ATTRS = new int[] {
        com.google.android.material.R.attr.materialThemeOverlay
    };
    
    /**
     * Prefers android:theme and falls back to the app theme attribute. A result of 0 means neither
     * is set.
     */
    private static int getThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int android_theme_id = ta.getResourceId(0, 0);
        int theme_overlay_id = ta.getResourceId(1, 0);
        ta.recycle();
        return android_theme_id != 0 ? android_theme_id : theme_overlay_id;
    }
    
    private static int getStyleAttrId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The attribute is resolved from XML first, then from the style that defStyleAttr names in
        // the theme, then from defStyleRes. A result of 0 means no overlay.
        TypedArray ta = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);
        int styleId = ta.getResourceId(0, 0);
        ta.recycle();
        return styleId;
    }
    
    public static Context wrapWithStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int styleId = getStyleAttrId(context, attrs, defStyleAttr, defStyleRes);
        // Only the appcompat ContextThemeWrapper is recognised, so a context that already carries
        // this overlay is not wrapped again.
        boolean alreadyWrapped = (context instanceof ContextThemeWrapper) &&
                ((ContextThemeWrapper) context).getThemeResId() == styleId;
        
        if (styleId != 0 && !alreadyWrapped) {
            Context wrapped = new ContextThemeWrapper(context, styleId);
            int overlayId = getThemeOverlayId(context, attrs);
            if (overlayId != 0) {
                // Passing true as force lets the view's own theme override values from the
                // overlay.
                wrapped.getTheme().applyStyle(overlayId, true);
            }
            return wrapped;
        }
        
        return context;
    }
}
