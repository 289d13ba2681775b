/*
 * Stand-in for the RootManager root-shell library (com.chrisplus.rootmanager), which no package
 * registry here serves. It holds only what this app calls: getInstance() and screenCap(path),
 * which runs the device's screencap binary as superuser.
 */
package com.chrisplus.rootmanager;

import java.io.IOException;

public class RootManager {
    private static RootManager sInstance;

    private RootManager() {
    }

    public static synchronized RootManager getInstance() {
        if (sInstance == null) {
            sInstance = new RootManager();
        }
        return sInstance;
    }

    /**
     * Runs `screencap -p PATH` through su and says whether it succeeded.
     */
    public boolean screenCap(String path) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "screencap -p '" + path + "'"});
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
