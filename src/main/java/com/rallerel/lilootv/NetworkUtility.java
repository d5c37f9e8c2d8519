/*
 * Collects candidate MAC addresses as text. The one saved under "uniquemacidis" in the portal
 * preferences comes first, then each six-byte hardware address of the device's network interfaces
 * that is not already listed.
 */
package com.rallerel.lilootv;

import android.content.Context;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Vector;

public class NetworkUtility {

    /**
     * The MAC saved in the settings first, then those of the device's interfaces, as
     * "AA:BB:CC:DD:EE:FF".
     */
    public static String[] getMacAddresses(Context context) {
        Vector<String> macs = new Vector<String>();
        // An empty string is the default, and it means no MAC was saved.
        String saved = context.getSharedPreferences(MainActivity.PORTAL_PREF, Context.MODE_PRIVATE).getString("uniquemacidis", "");
        if (!saved.isEmpty())
            macs.add(saved);
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = ni.getHardwareAddress();
                // Interfaces with no hardware address, or one that is not six bytes long, are
                // skipped.
                if (address == null || address.length != 6)
                    continue;
                StringBuilder mac = new StringBuilder();
                for (byte b : address)
                    mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
                // An address equal to one already listed, including the saved one, is not added
                // again, so the saved MAC stays first.
                if (!macs.contains(mac.toString()))
                    macs.add(mac.toString());
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return macs.toArray(new String[0]);
    }
}
