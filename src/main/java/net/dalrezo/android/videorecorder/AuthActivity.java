/*
 * Exists only to get screen-capture consent. It launches the system consent screen, then finishes
 * and hands the returned Intent to the ScreenRecorder singleton. The result code is not inspected.
 */
package net.dalrezo.android.videorecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenRecorder.fireScreenCaptureIntent(this);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.finish();
        ScreenRecorder.getInstance(this).setCaptureData(data);
    }

}
