/*
 * Takes screenshots on API 14 to 20 by running the screencap tool through RootManager, which
 * writes straight to the output path.
 */
package net.dalrezo.android.screenshot;

import android.content.Context;

import com.chrisplus.rootmanager.RootManager;

import java.io.File;

public class ScreenShotWorkerLevel14to21 extends ScreenShotWorker {

    protected ScreenShotWorkerLevel14to21(Context context, IScreenShotListener screenShotListener) {
        super(context, screenShotListener);
    }

    @Override
    public void init() {
        // check exist of root-permission shell command ``screencap''
        File screencap = new File("/system/bin/screencap");
        // init reports synchronously, and onStart carries only whether the screencap binary exists
        // on the device.
        boolean supportScreenCap = screencap.exists();
        if (mScreenShotListener != null) {
            mScreenShotListener.onStart(supportScreenCap);
        }
    }

    @Override
    protected int capture() {
        // -1 when screencap fails, so no missing file is scanned.
        return RootManager.getInstance().screenCap(mPath) ? 0 : -1;
    }
}
