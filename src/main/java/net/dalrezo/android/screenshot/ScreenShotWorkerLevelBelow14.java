package net.dalrezo.android.screenshot;

import android.content.Context;

/**
 * Below API 14 there is neither the screencap binary nor MediaProjection, so nothing can capture.
 */
public class ScreenShotWorkerLevelBelow14 extends ScreenShotWorker {

    protected ScreenShotWorkerLevelBelow14(Context context, IScreenShotListener screenShotListener) {
        super(context, screenShotListener);
    }

    @Override
    public void init() {
        if (mScreenShotListener != null) {
            mScreenShotListener.onStart(false);
        }
    }

    @Override
    protected int capture() {
        return -1;
    }
}
