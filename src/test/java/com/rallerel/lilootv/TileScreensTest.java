/*
 * Checks the tile screens the home screen opens, against the local portal after a login:
 * categories load, picking a row fills the next list, and picking an item plays a stream whose
 * path the portal records. Categories blocked in CatDatabase before a screen opens are left out of
 * its list. Helpers wait for a list's adapter to change and for the video view to play a given
 * stream. Catch-up expectations are derived from the listings the screen fetched.
 */
package com.rallerel.lilootv;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The tiles the home screen opens: movies, series, radio, catch-up and the device's apps. */
public class TileScreensTest extends PortalTestBase {

    /**
     * Waits for either list, because the radio screen fills chanList directly while the others
     * fill catsList first.
     */
    private <T extends PlayerListActivity> T openTile(Class<T> screen) throws InterruptedException {
        login(MAC);
        T tile = open(screen);
        assertTrue(until(() -> tile.catsList.getAdapter() != null || tile.chanList.getAdapter() != null, 5000));
        return tile;
    }

    /** Clicks the row and waits until the list it fills shows a new adapter. */
    private static void pick(ListView list, int row, ListView fills) throws InterruptedException {
        // Keeping the old adapter matters when a list refills itself, as with series to episodes
        // or days to shows; a non-null check alone would pass at once.
        ListAdapter before = fills.getAdapter();
        list.performItemClick(null, row, row);
        assertTrue(until(() -> fills.getAdapter() != null && fills.getAdapter() != before, 5000));
    }

    private boolean plays(PlayerListActivity tile, String stream) throws InterruptedException {
        // Needs both the video view playing and a request to the portal whose path starts with the
        // prefix. A play_token in the prefix marks a link fetched before playing.
        return until(() -> tile.videoView.isPlaying() && portal.streamsOpened.stream().anyMatch(s -> s.startsWith(stream)), 5000);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Channels are shown by channelName, any other item by toString.
            rows.add(item instanceof Channel ? ((Channel) item).channelName() : item.toString());
        }
        return rows;
    }

    private static String format(String pattern, long seconds) {
        // Uses the default zone and locale, so the day and time strings match the screen wherever
        // the test runs.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    @Test
    public void moviesOfAnUnblockedCategoryListAndTheChosenOnePlaysAsTheBox() throws Exception {
        // Comedy is blocked in movietable beforehand, so only Action and Drama remain.
        new CatDatabase(context).insertCatData("Comedy", "movietable");
        MoviesActivity movies = openTile(MoviesActivity.class);
        assertEquals(List.of("Action", "Drama"), rows(movies.catsList));

        // Row 1 is Drama; its second movie plays from /vod/106 with a play_token.
        pick(movies.catsList, 1, movies.chanList);
        assertEquals(List.of("Quiet River", "Letters Home"), rows(movies.chanList));
        movies.chanList.performItemClick(null, 1, 1);
        assertTrue(plays(movies, "/vod/106.mpg?play_token="));
        assertTrue(portal.lastStreamUserAgent.contains("MAG200"));
    }

    @Test
    public void aSeriesOfAnUnblockedCategoryListsItsEpisodesAndTheChosenOnePlays() throws Exception {
        // Family is blocked in seriestable, leaving only Crime.
        new CatDatabase(context).insertCatData("Family", "seriestable");
        TvSeriesActivity series = openTile(TvSeriesActivity.class);
        assertEquals(List.of("Crime"), rows(series.catsList));

        pick(series.catsList, 0, series.chanList);
        assertEquals(List.of("Harbor Detectives", "Cold Files"), rows(series.chanList));
        // Picking a series replaces chanList with its episodes; the fourth one plays as 201_4.
        pick(series.chanList, 1, series.chanList);
        assertEquals(List.of("Episode 1", "Episode 2", "Episode 3", "Episode 4"), rows(series.chanList));
        series.chanList.performItemClick(null, 3, 3);
        assertTrue(plays(series, "/vod/201_4.mpg?play_token="));
    }

    @Test
    public void aRadioStationPlaysDirectlyAndATmpLinkOneThroughItsLink() throws Exception {
        RadioPlayerActivity radio = openTile(RadioPlayerActivity.class);
        assertEquals(List.of("Radio One", "Jazz Wave", "Talk Radio", "Classic Radio"), rows(radio.chanList));

        // Radio One plays /radio/301 with no token, and the portal saw only that request. Talk
        // Radio goes through a link that adds play_token.
        radio.chanList.performItemClick(null, 0, 0);
        assertTrue(plays(radio, "/radio/301"));
        assertEquals(List.of("/radio/301"), portal.streamsOpened);
        radio.chanList.performItemClick(null, 2, 2);
        assertTrue(plays(radio, "/radio/303?play_token="));
    }

    @Test
    public void anArchivedProgrammeOfAChannelsDayPlaysFromTheArchive() throws Exception {
        CatchUpTvActivity catchUp = openTile(CatchUpTvActivity.class);
        assertEquals(List.of("City News 24", "World Report", "Sport One", "Cinema Classic"), rows(catchUp.catsList));

        pick(catchUp.catsList, 1, catchUp.chanList);
        // Only listings marked "1" have an archive. The last listing is marked "0", so it never
        // appears.
        List<ChannelEpgListings> archived = catchUp.listings.stream().filter(p -> p.getHasArchive().equals("1")).collect(toList());
        assertEquals("0", catchUp.listings.lastElement().getHasArchive());
        // Days are the distinct start days of archived shows, in listing order.
        List<String> days = archived.stream().map(p -> format("dd MMM yyyy", p.getStartTimeStamp())).distinct().collect(toList());
        assertEquals(days, rows(catchUp.chanList));

        // Picking the last day replaces the days with its shows. Each title ends with its HH:mm
        // start, and each row reads as that time followed by the title.
        String day = days.get(days.size() - 1);
        pick(catchUp.chanList, days.size() - 1, catchUp.chanList);
        List<String> shows = new ArrayList<>();
        for (ChannelEpgListings p : archived) {
            String time = format("HH:mm", p.getStartTimeStamp());
            assertTrue(p.getTitle().endsWith(" " + time));
            if (format("dd MMM yyyy", p.getStartTimeStamp()).equals(day))
                shows.add(time + " " + p.getTitle());
        }
        assertEquals(shows, rows(catchUp.chanList));

        ChannelEpgListings last = archived.get(archived.size() - 1);
        catchUp.chanList.performItemClick(null, shows.size() - 1, shows.size() - 1);
        // The last archived show plays from an archive path holding its start timestamp and 60.
        assertTrue(plays(catchUp, "/archive/2/" + last.getStartTimeStamp() + "/60?play_token="));
    }

    @Test
    public void aLaunchableAppIsListedByItsLabelAndPickingItStartsIt() throws Exception {
        // A Notes activity with a launcher filter is registered, so the app list must include it;
        // its row is found by label.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(notes, launcher);

        AppInstallListNewActivity apps = open(AppInstallListNewActivity.class);
        ListView list = (ListView) ((ViewGroup) apps.findViewById(android.R.id.content)).getChildAt(0);
        int row = rows(list).indexOf("Notes");
        assertTrue(row >= 0);
        list.performItemClick(null, row, row);
        assertEquals(notes, shadowOf(apps).getNextStartedActivity().getComponent());
    }

    @Test
    public void aTileOpenedWhileThePortalIsDownSaysSoAndListsNothing() throws Exception {
        login(MAC);
        // Stopping the portal after login makes the movies request fail: the screen shows an empty
        // adapter and the error toast.
        portal.stop();
        MoviesActivity movies = open(MoviesActivity.class);
        assertTrue(until(() -> movies.catsList.getAdapter() != null, 5000));
        assertEquals(0, movies.catsList.getAdapter().getCount());
        assertEquals("Cannot load at this time. please try later.", ShadowToast.getTextOfLatestToast());
    }
}
