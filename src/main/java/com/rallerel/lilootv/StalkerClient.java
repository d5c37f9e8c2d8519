/*
 * Runs the portal login off the main thread, reading and writing the shared state in
 * StalkerThread. It gets a token by handshake and stores it, null included. With a token it
 * fetches the profile. If the portal answers status 2 and the active server has a username, it
 * logs in with the stored credentials and fetches the profile again.
 */
package com.rallerel.lilootv;

import android.content.Context;

/**
 * Logs in to the active server on its own thread, then reports that connecting has ended.
 */
public class StalkerClient extends Thread {
    private final Context context;
    private final StalkerThreadListener listener;

    public StalkerClient(Context context, StalkerThreadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
        StalkerThread.setAuth(auth);
        if (auth != null) {
            int res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
            // The second getProfiles call runs only after doAuth succeeds; its status is not
            // checked here.
            if (res == 2 && StalkerThread.getActiveServer().isCredetialUsed()
                    && StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
        }
        // Reached on every path that does not throw, including a failed handshake where auth is
        // null.
        listener.setConnecting(false);
    }
}
