/*
 * One callback that reports whether screen-capture permission was obtained.
 */
package net.dalrezo.android.videorecorder;

/**
 * 回调受权接口
 */
public interface IOnAuthListener {
    void onAuthFinish(boolean isSuccess);
}
