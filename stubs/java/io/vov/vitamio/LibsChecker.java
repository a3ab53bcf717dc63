/*
 * Stand-in for the video renderer's native-library check. The renderer here is the platform's
 * android.media.MediaPlayer, so there is nothing to unpack or check: it always reports ready.
 */
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {

    private LibsChecker() {
    }

    /** Always true: the stand-in renderer needs no native libraries. */
    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
