/*
 * Records the screen into an MPEG-4 H.264 file through the MediaProjection API, using one lazily
 * created shared instance. Permission comes first: startAuthActivity opens AuthActivity, and
 * fireScreenCaptureIntent shows the system capture prompt with request code 4242. setCaptureData
 * stores the returned Intent and tells the auth listener whether it is present. Width, height and
 * path must be set before startRecording. It prepares a surface-fed MediaRecorder, builds a
 * projection and a virtual display that draws into the recorder's surface, then starts recording.
 * stop tears all three down.
 */
package net.dalrezo.android.videorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.Surface;

/**
 * 录制视频
 */
public class ScreenRecorder {

    private static final String DISPLAY_NAME = "EverSanp";
    private static final int CREATE_SCREEN_CAPTURE=4242;

    private Context mContext=null;

    private static ScreenRecorder mInstance=null;

    private  final MediaProjectionManager mProjectionManager;
    private IOnAuthListener mOnAuthListener=null;
    private Intent mCaptureData=null;
    private MediaProjection mProjection=null;
    private MediaRecorder mMediaRecorder=null;
    private VirtualDisplay mDisplay=null;

    private int mWidth=0;
    private int mHeight=0;
    private String mPath;

    private ScreenRecorder(Context c) {
        this.mContext = c;
        this.mProjectionManager=(MediaProjectionManager)c.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * The Context is used only on the first call; later calls return the same instance and ignore
     * their argument.
     */
    public static ScreenRecorder getInstance(Context c){
        if(null==mInstance){
            mInstance=new ScreenRecorder(c);
        }
        return mInstance;
    }
    /**
     * 启动一个activity请求权限
     */
    public static void startAuthActivity(Context context){
        Intent intent=new Intent(context,AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void  fireScreenCaptureIntent(Activity activity){
        MediaProjectionManager mediaProjectionManager=(MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent intent=mediaProjectionManager.createScreenCaptureIntent();
        // The result comes back to the activity's onActivityResult with request code
        // CREATE_SCREEN_CAPTURE.
        activity.startActivityForResult(intent, CREATE_SCREEN_CAPTURE);
    }
    public boolean isCaptureDataNull(){
        return null==mCaptureData;
    }
    public void setOnAuthListener(IOnAuthListener l){
        this.mOnAuthListener=l;
    }
    public void setWidth(int w){
        this.mWidth=w;
    }
    public void setHeight(int h){
        this.mHeight=h;
    }
    public void setFilePath(String path){
        this.mPath=path;
    }
    /**
     * The listener gets true only for a non-null Intent, so passing null reports failure and also
     * makes startRecording throw.
     */
    public void setCaptureData(Intent captureData){
        this.mCaptureData = captureData;
        if(null!=mOnAuthListener){
            mOnAuthListener.onAuthFinish(null!=this.mCaptureData);
        }

    }

    public void startRecording(){
        if(null==mCaptureData){
            throw new RuntimeException("mCaptureData(The IBinder:EXTRA_MEDIA_PROJECTION) is not set first");
        }
        DisplayMetrics metrics =mContext.getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        try {
            mMediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source before output format, format before encoder
            // and size, and all of them before prepare.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoSize(mWidth, mHeight);
            // This is 8,000,000 bits per second.
            mMediaRecorder.setVideoEncodingBitRate(8*1000*1000);
            mMediaRecorder.setOutputFile(mPath);
            mMediaRecorder.prepare();
        } catch (Exception e) {
            // On a failed setup the native recorder is released before the error is rethrown.
            if (mMediaRecorder != null) mMediaRecorder.release();
            throw new RuntimeException("Unable to prepare MediaRecorder.", e);
        }
        // Each call rebuilds a projection from the stored permission Intent.
        mProjection=mProjectionManager.getMediaProjection(Activity.RESULT_OK,mCaptureData);
        // The input surface can be obtained only after prepare has succeeded.
        Surface surface=mMediaRecorder.getSurface();
        mDisplay =mProjection.createVirtualDisplay(
                DISPLAY_NAME,
                mWidth,
                mHeight,
                density,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                surface,
                null,
                null
        );
        // Recording starts only once the virtual display is drawing into the recorder's surface.
        mMediaRecorder.start();
    }
    /**
     * This needs a prior startRecording call, since the projection, recorder and display fields
     * are null until then.
     */
    public void stop(){
        mProjection.stop();
        mMediaRecorder.stop();
        mMediaRecorder.release();
        mDisplay.release();
    }
}
