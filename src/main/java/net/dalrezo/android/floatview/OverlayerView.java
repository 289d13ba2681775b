/*
 * Provides the LinearLayout root of the overlay, which can be inflated from XML, and builds the
 * window parameters that OverlayerManager uses to place it above other apps.
 */
package net.dalrezo.android.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import net.dalrezo.android.R;

public class OverlayerView extends LinearLayout {
    public OverlayerView(Context context) {
        super(context);
    }

    public OverlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OverlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sizes the window in pixels from the overlay_width and overlay_height dimensions.
     * NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL passes touches
     * outside the window through to it. The layout flags let the window sit over the status bar
     * and past the screen edges. OverlayerManager replaces the TOP|END gravity set here with
     * TOP|RIGHT.
     */
    static WindowManager.LayoutParams createLayoutParams(Context context) {
        Resources resources = context.getResources();
        int width = resources.getDimensionPixelSize(R.dimen.overlay_width);
        int height = resources.getDimensionPixelSize(R.dimen.overlay_height);

        int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width
                , height, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, flags, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        return params;
    }
}
