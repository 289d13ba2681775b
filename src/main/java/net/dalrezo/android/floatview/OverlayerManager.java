/*
 * Shows and hides one floating window with capture and cancel buttons over other apps, through the
 * system WindowManager. The single shared manager keeps the inflated view and one LayoutParams
 * object, and reuses both on every show. Clicks go to whichever listener is set at the time of the
 * click. hideOverlayer relies on the WindowManager that showOverlayer looks up.
 */
package net.dalrezo.android.floatview;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import net.dalrezo.android.R;

public class OverlayerManager {
    private static final String TAG = "OverlayerManager";

    private static OverlayerManager sInstance;

    private OverlayerView mContentView;
    private WindowManager mWindowManager;
    private Context mContext;
    private WindowManager.LayoutParams mLayoutParams;
    private int mNBHeight;

    private int mLastTouchRawX;
    private int mLastTouchRawY;

    private IOverlayerListener mOverlayerListener;

    /**
     * Keeps only the application context, so the singleton does not hold on to an Activity that is
     * passed in.
     */
    private OverlayerManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static OverlayerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OverlayerManager(context);
        }
        return sInstance;
    }

    public void setOverlayerListener(IOverlayerListener listener) {
        mOverlayerListener = listener;
    }

    /**
     * With atPreviousPosition true, the stored params are left untouched, so gravity and offsets
     * from the last show carry over; false restores top-right gravity and portrait orientation.
     */
    public void showOverlayer(final boolean atPreviousPosition) {
        if (mContentView == null) {
            mContentView = (OverlayerView) LayoutInflater.from(mContext).inflate(R.layout.overlayerview, null);
            mContentView.findViewById(R.id.capture).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOverlayerListener != null) mOverlayerListener.onOverlayerCaptureClick();
                }
            });
            mContentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOverlayerListener != null) mOverlayerListener.onOverlayerCancelClick();
                }
            });
        }

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (mLayoutParams == null) {
            mLayoutParams = OverlayerView.createLayoutParams(mContext);
            mLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            mLayoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (!atPreviousPosition) {
            // reset to the default position
            mLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            mLayoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        // A failed add, such as for a view that is already attached, is only printed, so a second
        // show leaves the one window in place.
        try {
            mWindowManager.addView(mContentView, mLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideOverlayer() {
        try {
            mWindowManager.removeView(mContentView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
