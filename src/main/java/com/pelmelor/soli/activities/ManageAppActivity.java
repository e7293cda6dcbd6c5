/*
 * Shows each app that has a launcher activity as a multiple-choice list and keeps the checked ones
 * in the settings as package names. On creation it queries the package manager, loads the labels
 * into the list and ticks each row whose package is already saved. Every row click rewrites the
 * saved list from the checked rows. If the notification listener is not active, it also opens the
 * system screen that grants notification access.
 */
package com.pelmelor.soli.activities;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmelor.soli.NotificationService;
import com.pelmelor.soli.datamodel.ApplicationInfo;
import com.pelmelor.soli.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

// Lists the apps that have a launcher entry; the checked ones flash on their notifications
public class ManageAppActivity extends AppCompatActivity {

    private SharePreferenceUtils sharePreferenceUtils;
    /**
     * Kept from creation so a row position can be turned back into its package name, since the
     * list rows are built in this same order.
     */
    private List<ResolveInfo> launcherApps;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);

        Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcherApps = getPackageManager().queryIntentActivities(launcherIntent, 0);
        ArrayList<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo resolveInfo : launcherApps) {
            labels.add(resolveInfo.loadLabel(getPackageManager()));
        }

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        // Matching is by package, not by activity, so an app with two launcher activities gets
        // both rows ticked. A saved package with no launcher entry ticks nothing and is dropped at
        // the next save.
        for (ApplicationInfo appInfo : sharePreferenceUtils.getAppList()) {
            for (int i = 0; i < launcherApps.size(); i++) {
                if (launcherApps.get(i).activityInfo.packageName.equals(appInfo.getPackageName())) {
                    listView.setItemChecked(i, true);
                }
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has already toggled the clicked row when this runs, so saving reads the
                // new state.
                saveAppList();
            }
        });
        setContentView(listView);

        // The flash needs notification access
        if (!NotificationService.isActive) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }
    }

    /**
     * Replaces the saved list outright with the packages of the checked rows; with none checked it
     * saves an empty set.
     */
    private void saveAppList() {
        ArrayList<ApplicationInfo> appList = new ArrayList<>();
        for (int i = 0; i < launcherApps.size(); i++) {
            if (listView.isItemChecked(i)) {
                appList.add(new ApplicationInfo(launcherApps.get(i).activityInfo.packageName));
            }
        }
        sharePreferenceUtils.setAppList(appList);
    }
}
