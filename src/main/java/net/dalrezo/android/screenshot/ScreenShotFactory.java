/*
 * Picks a screenshot worker by API level: 21 and up, 14 to 20, or below 14. init runs before the
 * worker is returned, so the listener may get onStart during this call.
 */
package net.dalrezo.android.screenshot;

import android.content.Context;
import android.os.Build;

public class ScreenShotFactory {
    public static ScreenShotWorker getScreenShotWorker(Context context, IScreenShotListener screenShotListener) {
        ScreenShotWorker worker;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            worker = new ScreenShotWorkerLevel21(context, screenShotListener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            worker = new ScreenShotWorkerLevel14to21(context, screenShotListener);
        } else {
            worker = new ScreenShotWorkerLevelBelow14(context, screenShotListener);
        }
        worker.init();
        return worker;
    }
}
