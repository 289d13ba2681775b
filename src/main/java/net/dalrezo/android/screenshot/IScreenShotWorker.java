/*
 * Steps of a screenshot worker: init; set the size, path and listener; then startCapture.
 */
package net.dalrezo.android.screenshot;

public interface IScreenShotWorker {
    void init();

    void setWidth(int width);

    void setHeight(int height);

    void setFilePath(String path);

    void setOnFinishListener(IScreenShotListener listener);

    void startCapture();
}
