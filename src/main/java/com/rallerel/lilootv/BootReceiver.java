package com.rallerel.lilootv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the app after the device has booted when "Start on boot" is on in the settings.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String boot = context.getSharedPreferences(SettingActivity.BOOT_SHARED_PREF_FILE, Context.MODE_PRIVATE)
                .getString(SettingActivity.BOOT_SHARED_PREF_KEY, SettingActivity.BOOT_SHARED_PREF_NO);
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && boot.equals(SettingActivity.BOOT_SHARED_PREF_YES)) {
            Intent start = new Intent(context, MainActivity.class);
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(start);
        }
    }
}
