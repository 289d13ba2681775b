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
        // onStart gets only whether the binary is present. Root access is not tested here.
        boolean supportScreenCap = screencap.exists();
        if (mScreenShotListener != null) {
            mScreenShotListener.onStart(supportScreenCap);
        }
    }

    @Override
    protected int capture() {
        RootManager.getInstance().screenCap(mPath);
        // Always returns 0, so the path is scanned even if screencap wrote nothing.
        return 0;
    }
}
