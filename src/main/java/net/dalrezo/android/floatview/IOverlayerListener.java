/*
 * Receives clicks from the floating overlay's capture and cancel buttons.
 */
package net.dalrezo.android.floatview;

public interface IOverlayerListener {
    void onOverlayerCaptureClick();
    void onOverlayerCancelClick();
}
