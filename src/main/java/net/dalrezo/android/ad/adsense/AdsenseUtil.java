/*
 * Builds a plain ad request from a fresh builder with no options.
 */
package net.dalrezo.android.ad.adsense;

import com.google.android.gms.ads.AdRequest;

public class AdsenseUtil {
    public static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }
}
