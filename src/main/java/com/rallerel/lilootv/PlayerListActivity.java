/*
 * Base for the list-and-player screens. Subclasses call super.onCreate first so that catsList,
 * chanList and videoView exist, then they attach click listeners and start PortalTasks. A task
 * reads the MAC, host and auth from StalkerThread on a worker thread, passes them to inBackground,
 * and then runs done on the main thread after a toast if the portal reported an error. play gives
 * a URL and fixed headers to the ijk player, and onPause stops playback.
 */
package com.rallerel.lilootv;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * What the tile screens share: the channel list screen's layout with its two lists and player
 * view, portal work off the main thread, and playing a stream with the portal's headers.
 */
public abstract class PlayerListActivity extends Activity {
    ListView catsList;
    ListView chanList;
    IjkVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_channel_list);
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (ListView) findViewById(R.id.chan_list);
        videoView = (IjkVideoView) findViewById(R.id.video_window);
    }

    /** Work for the portal: inBackground runs off the main thread, then done on it. */
    abstract class PortalTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on a worker thread, so it must not touch views. Results go into the task's own
         * fields for done to use.
         */
        abstract void inBackground(String mac, String host, String auth);

        abstract void done();

        @Override
        protected Void doInBackground(Void... params) {
            // The MAC, host and auth are read when the task runs, not when it is created.
            inBackground(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // done runs even after an error, so steps that should act only on success check
            // getLastError again, as the play steps do.
            if (StalkerProtocol.getLastError() != 0)
                Toast.makeText(PlayerListActivity.this, "Cannot load at this time. please try later.", Toast.LENGTH_LONG).show();
            done();
        }
    }

    void play(String url) {
        Map<String, String> theHeader = new HashMap<String, String>();
        // These two headers go with every stream request made through play.
        theHeader.put("User-Agent", StalkerProtocol.USER_AGENT);
        theHeader.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
        videoView.setVideoURI(Uri.parse(url), theHeader);
        videoView.start();
    }

    void showTexts(ListView list, Vector<String> texts) {
        // A new adapter replaces the list's contents completely.
        list.setAdapter(new ChannelCustomArrayAdapter2(this, texts));
    }

    void showChannels(ListView list, Vector<Channel> channels) {
        list.setAdapter(new ChannelListDialogAdapter(this, R.layout.dialog_channel_item, channels));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the stream, so it does not keep playing in the background.
        videoView.stopPlayback();
    }
}
