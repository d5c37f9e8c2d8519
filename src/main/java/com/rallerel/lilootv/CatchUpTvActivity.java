/*
 * Walks the user through three stages on two lists. catsList shows the channels that have an
 * archive. Tapping one loads its listings and fills chanList with their dates, and tapping a date
 * fills chanList with that day's archived programmes. Whether programmes is null tells the
 * chanList handler which stage it is in. Every portal call runs as a PortalTask, and the fields
 * that rows index into are replaced only in done, on the main thread.
 */
package com.rallerel.lilootv;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * The channels that keep an archive; for the chosen one the days with archived programmes, then
 * that day's programmes; the chosen programme plays from the archive.
 */
public class CatchUpTvActivity extends PlayerListActivity {
    /**
     * Index-aligned with the rows of catsList.
     */
    Vector<Channel> channels = new Vector<Channel>();
    /**
     * The channel whose listings are loaded, needed again when building the archive URL.
     */
    Channel channel;
    Vector<ChannelEpgListings> listings = new Vector<ChannelEpgListings>();
    /**
     * Null while chanList shows dates and non-null once a date has been opened. It is
     * index-aligned with chanList's programme rows.
     */
    Vector<ChannelEpgListings> programmes;
    /**
     * Index-aligned with chanList's date rows. openDate compares each entry with programme days
     * formatted as "dd MMM yyyy", so entries must be in that form to match.
     */
    Vector<String> dates = new Vector<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChannel(channels.get(position));
            }
        });
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (programmes == null)
                    openDate(dates.get(position));
                else
                    playProgramme(programmes.get(position));
            }
        });
        new PortalTask() {
            Vector<Channel> loaded = new Vector<Channel>();

            void inBackground(String mac, String host, String auth) {
                // Only channels whose archive flag is exactly "1" are kept.
                for (Channel ch : StalkerProtocol.getAllChannels(mac, host, auth))
                    if ("1".equals(ch.getArchive()))
                        loaded.add(ch);
            }

            void done() {
                channels = loaded;
                showChannels(catsList, channels);
            }
        }.execute();
    }

    void openChannel(final Channel ch) {
        new PortalTask() {
            Vector<ChannelEpgListings> loaded;

            void inBackground(String mac, String host, String auth) {
                // epgListingDates is shared static state, and it is cleared before the load and
                // read afterwards, so dates left from an earlier channel do not show.
                ChannelEpgListings.epgListingDates.clear();
                loaded = StalkerProtocol.getEpgListings(mac, host, auth, ch.channelId());
            }

            void done() {
                channel = ch;
                listings = loaded;
                // Resetting programmes puts chanList back into the date stage for the next tap.
                programmes = null;
                // The dates are copied into a new vector, so later clears of the shared set do not
                // change the rows shown.
                dates = new Vector<String>(ChannelEpgListings.epgListingDates);
                showTexts(chanList, dates);
            }
        }.execute();
    }

    /** The archived programmes whose start falls on the day, shown as "HH:mm title". */
    void openDate(String date) {
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
        programmes = new Vector<ChannelEpgListings>();
        Vector<String> texts = new Vector<String>();
        for (ChannelEpgListings programme : listings) {
            // The start time is split at a space into a day part and a time part. A time part of
            // "20:30:00" gives "20:30" for display.
            String[] dateTime = programme.getStartTime().split(" ");
            try {
                // A programme is kept only if its archive flag is "1" and its day part, parsed as
                // yyyy-MM-dd and reformatted as "dd MMM yyyy", equals the tapped date text.
                if (programme.getHasArchive().equals("1") && displayFormat.format(parseFormat.parse(dateTime[0])).equals(date)) {
                    programmes.add(programme);
                    texts.add(dateTime[1].substring(0, 5) + " " + programme.getTitle());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        showTexts(chanList, texts);
    }

    void playProgramme(final ChannelEpgListings programme) {
        new PortalTask() {
            String url;

            void inBackground(String mac, String host, String auth) {
                url = StalkerProtocol.createArchiveUrl(mac, host, auth, channel, programme);
            }

            void done() {
                // After an error PortalTask has already shown a toast, so nothing plays.
                if (StalkerProtocol.getLastError() == 0)
                    play(url);
            }
        }.execute();
    }
}
