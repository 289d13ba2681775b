package net.dalrezo.android;

import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import net.dalrezo.android.ad.adsense.AdsenseUtil;

/**
 * Base of the app's action bar screens: it can show an interstitial ad.
 */
public class AnalysisActionBarActivity extends ActionBarActivity {
    private InterstitialAd mInterstitialAd;

    /**
     * Loads an interstitial and shows it as soon as it has loaded.
     */
    public void showInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }
        });
        mInterstitialAd.loadAd(AdsenseUtil.getAdRequest());
    }
}
