// Stand-in for the AdMob ad service, which is not part of this build:
// it loads and shows no ad, so that the screens that ask for one can run.
package com.pelmelor.soli.utils;

import android.app.Activity;

public class AdmobUtils {

    public static void loadAdsBanner(Activity activity) {
        // No ad service: no banner
    }

    public static void loadAdsFull(Activity activity) {
        // No ad service: no full-screen ad
    }
}
