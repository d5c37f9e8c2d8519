/*
 * Runs a three-step flow over the two lists. catsList shows the portal's categories of the type
 * field, less those blocked in blockTable. Tapping a category loads its items into chanList
 * through a "category=<id>" filter. Tapping an item asks the portal for a playable URL and plays
 * it. Each step is a PortalTask, and the fields that rows index into change only in done, on the
 * main thread.
 */
package com.rallerel.lilootv;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Vector;

/**
 * The portal's movie categories less those blocked in the settings, the chosen category's movies,
 * and the chosen movie playing.
 */
public class MoviesActivity extends PlayerListActivity {
    String type = "vod";
    String blockTable = "movietable";
    /**
     * Index-aligned with catsList rows.
     */
    Vector<Category> categories = new Vector<Category>();
    Category category;
    /**
     * Index-aligned with chanList rows.
     */
    Vector<Channel> items = new Vector<Channel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCategory(categories.get(position));
            }
        });
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(items.get(position));
            }
        });
        new PortalTask() {
            Vector<Category> loaded;

            void inBackground(String mac, String host, String auth) {
                // The blocked names are read from the database on the worker thread along with the
                // portal request, so the list never shows blocked categories.
                loaded = ChannelManager.unblocked(StalkerProtocol.getCategories(mac, host, auth, type), MoviesActivity.this, blockTable);
            }

            void done() {
                categories = loaded;
                showTexts(catsList, StalkerProtocol.titles(categories));
            }
        }.execute();
    }

    void openCategory(Category cat) {
        // category is set before the request starts, so getVodList receives the tapped category.
        category = cat;
        // A category with id "12" gives the filter "category=12".
        showList("category=" + cat.getId());
    }

    void showList(final String filter) {
        new PortalTask() {
            Vector<Channel> loaded;

            void inBackground(String mac, String host, String auth) {
                loaded = StalkerProtocol.getVodList(mac, host, auth, type, filter, category);
            }

            void done() {
                items = loaded;
                showChannels(chanList, items);
            }
        }.execute();
    }

    void openItem(final Channel item) {
        new PortalTask() {
            String url;

            void inBackground(String mac, String host, String auth) {
                // The item's stream URL is passed whole to the portal, unlike the radio screen,
                // which strips a prefix first.
                url = StalkerProtocol.createVodUrl(mac, host, auth, item.streamUrl());
            }

            void done() {
                // Plays only when the last portal call reported no error, since PortalTask has
                // already shown a toast otherwise.
                if (StalkerProtocol.getLastError() == 0)
                    play(url);
            }
        }.execute();
    }
}
