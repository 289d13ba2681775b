/*
 * Runs a background service that shows a floating overlay and takes a screenshot when the
 * overlay's capture button is pressed. onCreate builds a screenshot worker sized to the real
 * screen and set to the saved quality, and registers this service as listener on both the worker
 * and the overlay manager. A capture click picks a timestamped PNG path, hides the overlay and
 * starts the worker. The worker's onStart then either shows the overlay or stops the service, and
 * onFinish shows it again. Cancel hides the overlay, opens MainActivity and stops the service.
 */
package net.dalrezo.android.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.os.IBinder;

import java.io.File;

import net.dalrezo.android.MainActivity;
import net.dalrezo.android.config.Env;
import net.dalrezo.android.floatview.IOverlayerListener;
import net.dalrezo.android.floatview.OverlayerManager;
import net.dalrezo.android.screenshot.IScreenShotListener;
import net.dalrezo.android.screenshot.ScreenShotFactory;
import net.dalrezo.android.screenshot.ScreenShotWorker;
import net.dalrezo.android.utils.ScreenUtil;
import net.dalrezo.android.utils.SettingsUtil;

public class ScreenShotService extends Service implements IOverlayerListener, IScreenShotListener{
	
	private ScreenShotWorker mScreenShotWorker = null;
	private OverlayerManager mOverlayerManager=null;

	@Override
	public void onCreate(){
		super.onCreate();
		
		// Passing this service as listener routes the worker's onStart and onFinish callbacks back
		// here.
		mScreenShotWorker = ScreenShotFactory.getScreenShotWorker(getBaseContext(), this);
		Point screen = ScreenUtil.getScreenRealSize(getApplicationContext());
		mScreenShotWorker.setWidth(screen.x);
		mScreenShotWorker.setHeight(screen.y);
		mScreenShotWorker.setQuality(SettingsUtil.getScreenShotQuality(getBaseContext()));
		
		mOverlayerManager=OverlayerManager.getInstance(getApplicationContext());
		mOverlayerManager.setOverlayerListener(this);
			
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	@Override
	public void onDestroy(){
		mOverlayerManager.hideOverlayer();
	}

	@Override
	public void onOverlayerCaptureClick() {
		// The name is the current time in milliseconds, e.g. Env.FILE_DIR + "123456789.png", so
		// two clicks in the same millisecond would write to the same file.
		String path=Env.FILE_DIR+System.currentTimeMillis()+".png";
		File file=new File(path);
		
		// The output directory is created on the first capture if it does not already exist.
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		mScreenShotWorker.setFilePath(path);
		// The overlay is hidden before capture begins and is shown again in onFinish.
		mOverlayerManager.hideOverlayer();
		mScreenShotWorker.startCapture();
	}

	@Override
	public void onOverlayerCancelClick() {
		mOverlayerManager.hideOverlayer();  
        Intent intent = new Intent(getBaseContext(),MainActivity.class);  
        // NEW_TASK is needed because the activity is started from a Service context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        getBaseContext().startActivity(intent);  
        this.stopSelf();  
	}

	@Override
	public void onFinish(int statusCode,String path) {
		mOverlayerManager.showOverlayer(true);
	}


	@Override
	public void onStart(boolean isStartSuccess) {
		if(isStartSuccess){
			// If the field is still null, the manager is fetched again and this service is
			// registered as its listener.
			if(mOverlayerManager==null){
				mOverlayerManager=OverlayerManager.getInstance(getApplicationContext());
				mOverlayerManager.setOverlayerListener(this);
			}
			mOverlayerManager.showOverlayer(false);
		}else{
			// A failed start hides any overlay and then ends the service.
			if(mOverlayerManager!=null){
				mOverlayerManager.hideOverlayer();
			}
			this.stopSelf();
		}
	}
}
