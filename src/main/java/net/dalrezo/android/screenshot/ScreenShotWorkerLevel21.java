/*
 * Takes a screenshot by recording a very short screen video and saving one of its frames as a PNG.
 * init must come before capture: it either starts the ScreenRecorder permission activity and waits
 * for onAuthFinish, or reports readiness at once, and both paths go through the listener's
 * onStart. capture starts recording to a temporary mp4 and posts a Runnable on mHandler for 300 ms
 * later. That Runnable stops recording, writes a frame to mPath and deletes the video, while
 * capture itself sleeps for the same 300 ms and returns 0.
 */
package net.dalrezo.android.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.dalrezo.android.config.Env;
import net.dalrezo.android.videorecorder.IOnAuthListener;
import net.dalrezo.android.videorecorder.ScreenRecorder;

public class ScreenShotWorkerLevel21 extends ScreenShotWorker implements IOnAuthListener {
	/**
	 * Created on the thread that builds the worker, so posted Runnables run on that thread's
	 * looper, not on the AsyncTask thread that calls capture.
	 */
	private Handler mHandler = new Handler();

    private ScreenRecorder mScreenRecorder;

    /**
     * Recording length in milliseconds, used both as the post delay and as the sleep in capture.
     */
    private static final int VIDEO_DURATION = 300;
    
    protected ScreenShotWorkerLevel21(Context context, IScreenShotListener screenShotListener) {
        super(context, screenShotListener);

        mScreenRecorder = ScreenRecorder.getInstance(context);
    }

    @Override
    public int capture() {
        // The timestamp in the file name keeps temporary videos from successive captures apart.
        final String path = Env.FILE_TMP_DIR + System.currentTimeMillis() + ".mp4";
        final File videoFile = new File(path);
        if (!videoFile.getParentFile().exists()) {
            videoFile.getParentFile().mkdirs();
        }
        mScreenRecorder.setFilePath(path);
        mScreenRecorder.setWidth(mWidth);
        mScreenRecorder.setHeight(mHeight);
        mScreenRecorder.startRecording();
        
        // record a short video, then extract a frame from it as the screenshot
        mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mScreenRecorder.stop();

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                FileInputStream in = null;
                try {
                    in = new FileInputStream(videoFile);
                    FileDescriptor fileDescriptor = in.getFD();
                    retriever.setDataSource(fileDescriptor);

                    // The time argument is in microseconds, so this asks for a frame about 0.2 ms
                    // into the clip. If no frame is returned, nothing is written to mPath.
                    Bitmap bitmap = retriever.getFrameAtTime(200);
                    if (bitmap != null) {
                        FileOutputStream out = new FileOutputStream(mPath);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, mQuality, out);
                        } finally {
                            out.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Release errors are ignored, so cleanup goes on to close the stream and
                    // delete the video.
                    try {
                            retriever.release();
                    } catch (IOException | RuntimeException ex) {
                    }
                    if(in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The temporary video is removed whether or not a frame was saved.
                    if (videoFile.exists()) videoFile.delete();
                }
			}
		}, VIDEO_DURATION);

        try {
            // Blocks the background thread for as long as the recording lasts, so startCapture's
            // onPostExecute follows the scheduled stop, not the start of recording.
            Thread.sleep(VIDEO_DURATION);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void init() {
        // With no stored capture data, permission must be requested first; onStart then comes
        // later through onAuthFinish with the outcome.
        if (mScreenRecorder.isCaptureDataNull()) {
            mScreenRecorder.setOnAuthListener(this);

            ScreenRecorder.startAuthActivity(mContext);
        } else {
            if (mScreenShotListener != null) {
                mScreenShotListener.onStart(true);
            }
        }
    }

    @Override
    public void onAuthFinish(boolean success) {
        if (mScreenShotListener != null) {
            mScreenShotListener.onStart(success);
        }
    }
}
