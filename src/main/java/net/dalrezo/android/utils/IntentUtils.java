package net.dalrezo.android.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentUtils {

    /**
     * Both intents wrap the path as a file Uri with a wildcard image type; the share intent also
     * carries it as the stream that share targets read. The caller starts them.
     */
    public static Intent getEditIntent(String path){
        Intent intent=new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        return  intent;
    }
    public static Intent getShareIntent(String path){
        Intent intent=new Intent(Intent.ACTION_SEND);
        Uri uri=Uri.fromFile(new File(path));
        intent.setDataAndType(uri, "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return  intent;
    }
}
