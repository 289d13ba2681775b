/*
 * Base class for screenshot workers. It stores the capture size, quality, delay, output path and a
 * finish listener, and runs the subclass's capture() off the main thread. startCapture sleeps for
 * the delay, then calls capture() inside an AsyncTask. Back on the main thread, it asks the media
 * scanner to index the file unless capture returned -1. It then reports the result and path to the
 * listener and clears mRunning.
 */
package net.dalrezo.android.screenshot;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

public abstract class ScreenShotWorker implements IScreenShotWorker {
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_NORMAL = 1;
    public static final int QUALITY_HIGH = 2;

    protected int mWidth;
    protected int mHeight;
    protected int mQuality = 100;
    /**
     * A value of zero or less means no delay. Only a positive value makes startCapture sleep
     * before capturing.
     */
    protected long mDelay = -1;
    protected boolean mRunning = false;

    protected String mPath;

    protected Context mContext;

    protected IScreenShotListener mScreenShotListener;

    protected ScreenShotWorker(Context context, IScreenShotListener screenShotListener) {
        this.mContext = context;
        this.mScreenShotListener = screenShotListener;
    }

    @Override
    public void setWidth(int width) {
        this.mWidth = width;
    }

    @Override
    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * Maps the QUALITY_* levels to the values 50, 75 and 100 for mQuality. Any other argument, for
     * example a raw 60, falls back to 100.
     */
    public void setQuality(int quality) {
    	switch (quality) {
		case QUALITY_LOW:
			mQuality = 50;
			break;
		case QUALITY_NORMAL:
			mQuality = 75;
			break;
		case QUALITY_HIGH:
			mQuality = 100;
			break;
		default:
			mQuality = 100;
			break;
		}
    }

    public void setCaptureDelay(long delay) {
        mDelay = delay;
    }

    @Override
    public void setFilePath(String path) {
        mPath = path;
    }

    @Override
    public void setOnFinishListener(IScreenShotListener listener) {
        mScreenShotListener = listener;
    }

    @Override
    public void startCapture() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                if (mDelay > 0) {
                    try {
                        // If the sleep is interrupted, the stack trace is printed and the capture
                        // still goes ahead at once.
                        Thread.sleep(mDelay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                return capture();
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // Only -1 counts as failure; any other result leads to a media scan of mPath, so
                // the file can show up in the system's media store.
                if (result != -1) {
	                MediaScannerConnection.scanFile(mContext
	                        , new String[]{mPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
	                    @Override
	                    public void onScanCompleted(String s, Uri uri) {
	                        Log.v("ddz", "");
	                    }
	                });
                }

                if (mScreenShotListener != null) {
                    mScreenShotListener.onFinish(result, mPath);
                }

                mRunning = false;
            }
        }.execute();
        // execute() returns at once, and onPostExecute runs later on the main thread. This flag
        // therefore turns true here before the task sets it back to false.
        mRunning = true;
    }

    protected abstract int capture();

}
