// Stand-in for the UXCam SDK: only the members this app calls, no network.
package com.uxcam;

/** Keeps the name of the screen the app last tagged; no recording. */
public final class UXCam {

    private static String screenName;

    private UXCam() {
    }

    public static synchronized void tagScreenName(String name) {
        screenName = name;
    }
}
