/*
 * Shows the privacy policy text from resources in a dialog whose single OK button just closes it.
 */
package com.pelmelor.soli.activities;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelmelor.soli.R;

// Shows the app's privacy policy
public class MyPolicy {

    public static void showPolicy(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_policy)
                .setMessage(R.string.privacy_policy_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
