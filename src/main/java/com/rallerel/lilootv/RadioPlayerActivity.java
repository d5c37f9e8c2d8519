/*
 * Loads the portal's radio stations into chanList, leaving catsList unused. A tapped station is
 * played either straight from its command or, when it uses a temporary link, from the URL the
 * portal creates for that command.
 */
package com.rallerel.lilootv;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Vector;

/**
 * The portal's radio stations; the chosen one plays.
 */
public class RadioPlayerActivity extends PlayerListActivity {
    /**
     * Index-aligned with chanList rows.
     */
    Vector<Channel> stations = new Vector<Channel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playStation(stations.get(position));
            }
        });
        new PortalTask() {
            Vector<Channel> loaded;

            void inBackground(String mac, String host, String auth) {
                loaded = StalkerProtocol.getRadioChannels(mac, host, auth);
            }

            void done() {
                stations = loaded;
                showChannels(chanList, stations);
            }
        }.execute();
    }

    /** As on the channel list: the command's URL follows its first space. */
    void playStation(final Channel station) {
        // A command "prefix rest" gives "rest". With no space, indexOf returns -1, so the whole
        // command is kept.
        final String cmd = station.streamUrl().substring(station.streamUrl().indexOf(' ') + 1);
        // Without a temporary link the stripped command is played at once, with no portal call.
        if (!station.useTmpLink()) {
            play(cmd);
            return;
        }
        new PortalTask() {
            String url;

            void inBackground(String mac, String host, String auth) {
                // The portal receives the stripped command, not the raw stream URL.
                url = StalkerProtocol.createTmpUrl(mac, host, auth, cmd);
            }

            void done() {
                // Plays only when the last portal call succeeded, since PortalTask has already
                // shown a toast otherwise.
                if (StalkerProtocol.getLastError() == 0)
                    play(url);
            }
        }.execute();
    }
}
