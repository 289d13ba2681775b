/*
 * Fixes the app's storage directories under external storage, resolved once at class load, plus a
 * debug flag.
 */
package net.dalrezo.android.config;

import android.os.Environment;

public class Env {
    public static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String FILE_DIR = SDCARD_DIR + "/DalreZo/";
    public static final String FILE_TMP_DIR = FILE_DIR + "/tmp/";
    public static final boolean DEBUG = false;
}
