/*
 * Worker callbacks: onStart reports readiness, onFinish reports the result code and path.
 */
package net.dalrezo.android.screenshot;

public interface IScreenShotListener {
    void onFinish(int result, String path);

    void onStart(boolean success);
}
