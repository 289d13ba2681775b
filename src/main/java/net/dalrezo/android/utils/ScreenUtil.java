/*
 * Returns the display's full pixel size through getRealSize. If that call throws anything, for
 * example because the method is missing on an older platform, it falls back to the DisplayMetrics
 * width and height.
 */
package net.dalrezo.android.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {
	
	public static Point getScreenRealSize(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Point screenSize = new Point();
		try {
			windowManager.getDefaultDisplay().getRealSize(screenSize);
		} catch (Throwable e) {
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			screenSize.x = dm.widthPixels;
			screenSize.y = dm.heightPixels;
		}
		return screenSize;
	}

	
}
