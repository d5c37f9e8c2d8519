/*
 * Lists each activity that answers the launcher's main intent, showing its label, and launches the
 * package of the row that is tapped. The labels are added in the same order as apps, so a row's
 * position is also its index in apps, and the click handler relies on that.
 */
package com.rallerel.lilootv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.Vector;

/**
 * The device's launchable apps; the chosen one opens.
 */
public class AppInstallListNewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        // One label per ResolveInfo, in query order, so names.get(i) always belongs to
        // apps.get(i).
        Vector<String> names = new Vector<String>();
        for (ResolveInfo app : apps)
            names.add(app.loadLabel(pm).toString());
        ListView list = new ListView(this);
        list.setBackgroundResource(R.color.colorSettingBackground);
        list.setAdapter(new ChannelCustomArrayAdapter(this, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getLaunchIntentForPackage returns null when the package has no launch intent,
                // and then the tap does nothing.
                Intent launch = pm.getLaunchIntentForPackage(apps.get(position).activityInfo.packageName);
                if (launch != null)
                    startActivity(launch);
            }
        });
        setContentView(list);
    }
}
