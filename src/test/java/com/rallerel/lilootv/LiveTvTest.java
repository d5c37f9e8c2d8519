/*
 * Exercises the live TV screen against the portal fake: categories, paged channel lists, playback,
 * the parental PIN, favourites, refreshing the short EPG, stepping through channels in fullscreen,
 * and error dialogs. openLiveTv logs in, opens MobileChannelListActivity and waits for the channel
 * adapter. clickCategory and clickChannel perform an item click and then idle for a second, so
 * work the click posted can run. Playback is proven through opened, which checks the portal's
 * record of requested stream paths. Tests read and set the activity's fields (downloads,
 * epgAdapter, onLongClick, isFullscreen) and the static fav and ChannelManager directly.
 */
package com.rallerel.lilootv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/** Live TV: MobileChannelListActivity against the portal after a login. */
public class LiveTvTest extends PortalTestBase {
    /**
     * Set by openLiveTv or directly by tests that open the screen another way; the helpers act on
     * it.
     */
    MobileChannelListActivity tv;

    /**
     * The until result is not asserted here, so a test whose adapter never appears fails later on
     * the null adapter.
     */
    MobileChannelListActivity openLiveTv(String mac) throws InterruptedException {
        login(mac);
        tv = open(MobileChannelListActivity.class);
        until(() -> tv.chanList.getAdapter() != null, 5000);
        return tv;
    }

    void clickCategory(int row) throws InterruptedException {
        // With a null view, the listener receives the row as both position and id.
        tv.catsList.performItemClick(null, row, row);
        idle(1000);
    }

    void clickChannel(int row) throws InterruptedException {
        tv.chanList.performItemClick(null, row, row);
        idle(1000);
    }

    /**
     * Builds a new row view from the adapter and reads its chan_name text, which is the number,
     * two spaces, then the name.
     */
    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.chan_name)).getText().toString();
    }

    /**
     * Matches by prefix, so a tmp-link path followed by its play_token query still counts as that
     * stream.
     */
    boolean opened(String stream) {
        return portal.streamsOpened.stream().anyMatch(s -> s.startsWith(stream));
    }

    @Test
    public void categoriesWithTheFavouritesRowAndTheFirstPageOfAllAppear() throws Exception {
        openLiveTv(MAC);
        ListView cats = tv.catsList;
        // Seven rows: All, Favourites, then the portal's genres; All reports 20 rows while only
        // the 14 channels of the first page are loaded.
        assertEquals("All", cats.getAdapter().getItem(0));
        assertEquals("Favourites", cats.getAdapter().getItem(1));
        assertEquals("News", cats.getAdapter().getItem(2));
        assertEquals(7, cats.getAdapter().getCount());
        assertEquals(20, tv.chanList.getAdapter().getCount());
        assertEquals(14, ChannelManager.getChannelList().size());
        assertEquals("1  City News 24", row(tv.chanList, 0));

        // Row 3 is Sports; clicking it a second time must leave four channels and not add them
        // again.
        clickCategory(3);
        assertEquals("Sports", tv.currentCategory.getTitle());
        assertEquals(4, tv.chanList.getAdapter().getCount());
        assertEquals("5  Sport One", row(tv.chanList, 0));
        clickCategory(3);
        assertEquals(4, tv.currentCategory.getChannels().size());
    }

    @Test
    public void aTokenThePortalNoLongerKnowsIsRenewed() throws Exception {
        login(MAC);
        // Replaces the token with one the portal doesn't know; opening must obtain a new token and
        // still load the first page.
        StalkerThread.setAuth("forgotten");
        tv = open(MobileChannelListActivity.class);
        assertTrue(until(() -> tv.chanList.getAdapter() != null, 5000));
        assertEquals(20, tv.chanList.getAdapter().getCount());
        assertFalse("forgotten".equals(StalkerThread.getAuth()));
    }

    @Test
    public void aRowPastTheLoadedPageLoadsTheNextPage() throws Exception {
        openLiveTv(MAC);
        // Row 16 lies beyond the 14 loaded channels, so getItem returns null and starts loading
        // the next page; once downloads is empty, 20 channels are held and the row resolves.
        assertNull(tv.chanList.getAdapter().getItem(16));
        assertTrue(until(() -> tv.downloads.isEmpty(), 3000));
        assertEquals(20, ChannelManager.getChannelList().size());
        assertEquals("Travel Channel", ((Channel) tv.chanList.getAdapter().getItem(16)).channelName());
    }

    @Test
    public void aChannelPlaysDirectlyAndATmpLinkChannelThroughItsLink() throws Exception {
        openLiveTv(MAC);
        clickChannel(0);
        assertTrue(until(() -> opened("/stream/1") && tv.videoView.isPlaying(), 3000));
        // The stream request must carry the device user agent the portal fake records.
        assertTrue(portal.lastStreamUserAgent.contains("MAG200"));
        assertEquals("City News 24", tv.currentChannelText.getText().toString());

        // Row 2 is a tmp-link channel, so what plays is the URL created with a play_token.
        clickChannel(2);
        assertTrue(until(() -> opened("/stream/3?play_token="), 3000));
        assertEquals("Business Daily", tv.currentChannelText.getText().toString());
    }

    @Test
    public void aCensoredChannelAsksForThePinAndAWrongPinPlaysNothing() throws Exception {
        openLiveTv(MAC);
        // Row 6 is the adult category, where the first channel asks for the PIN.
        clickCategory(6);
        assertEquals("For adults", tv.currentCategory.getTitle());
        // 1234 is wrong and plays nothing; 0000 is the parent password the fake holds, so only it
        // opens stream 19.
        for (String pin : new String[]{"1234", "0000"}) {
            clickChannel(0);
            AlertDialog ask = (AlertDialog) dialog();
            findEdit(ask).setText(pin);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(1000);
            assertEquals(pin.equals("0000"), opened("/stream/19"));
        }
        // Row 1 of the same category then plays with no PIN dialog.
        clickChannel(1);
        assertNull(dialog());
        assertTrue(until(() -> opened("/stream/20"), 3000));
    }

    /**
     * Takes the first EditText in the dialog's view tree, which is the PIN field.
     */
    static EditText findEdit(AlertDialog dialog) {
        return AppHost.views(dialog.getWindow().getDecorView(), EditText.class).get(0);
    }

    @Test
    public void aFavouriteIsAddedThenRemovedHereAndOnThePortal() throws Exception {
        openLiveTv(MAC);
        // Long press on row 1 (channel 2), then the positive button adds it locally and on the
        // portal.
        tv.chanList.getOnItemLongClickListener().onItemLongClick(tv.chanList, null, 1, 1);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> portal.accounts.get(MAC).favourites.contains("2"), 3000));
        assertEquals(List.of("2"), MobileChannelListActivity.fav.allChannels());

        clickCategory(1);
        assertTrue(until(() -> tv.chanList.getAdapter() != null && tv.chanList.getAdapter().getCount() == 1, 3000));
        assertEquals("2  World Report", row(tv.chanList, 0));
        // Cleared before the second long press so the handler acts on it.
        tv.onLongClick = false;
        tv.chanList.getOnItemLongClickListener().onItemLongClick(tv.chanList, null, 0, 0);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(until(() -> portal.accounts.get(MAC).favourites.isEmpty() && tv.chanList.getAdapter().getCount() == 0, 3000));
        assertTrue(MobileChannelListActivity.fav.allChannels().isEmpty());
    }

    @Test
    public void theShortEpgShowsAndIsFetchedAgainAfterFiveMinutes() throws Exception {
        openLiveTv(MAC);
        clickChannel(0);
        // The short EPG fills ten rows; each row is the clock part of the start time, a dash, then
        // the name, and the current programme name is shown in full.
        assertTrue(until(() -> tv.epgAdapter.getCount() == 10, 3000));
        Channel playing = tv.getPlayingChannel();
        ChannelEPG.Program now = playing.epg.getPrograms().get(0);
        assertEquals(now.time.split(" ")[1] + " - " + now.name, tv.epgAdapter.getItem(0));
        assertEquals(now.name, tv.channelFullProgram.getText().toString());

        ChannelEPG old = playing.epg;
        // An EPG dated 4 minutes ago is still kept; at 6 minutes it is past the 5-minute limit and
        // a new ChannelEPG object replaces it.
        old.date = new Date(System.currentTimeMillis() - 4 * 60 * 1000);
        idle(1500);
        assertTrue(playing.epg == old);
        old.date = new Date(System.currentTimeMillis() - 6 * 60 * 1000);
        assertTrue(until(() -> playing.epg != old, 3000));
        assertNotSame(old, playing.epg);
    }

    @Test
    public void fullscreenStepsToTheNextAndPreviousChannelAndBackLeavesIt() throws Exception {
        openLiveTv(MAC);
        clickChannel(0);
        // A touch on the video switches to fullscreen, where next and prev step through the list.
        tv.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(tv.isFullscreen);
        tv.next.performClick();
        assertTrue(until(() -> opened("/stream/2"), 3000));
        tv.prev.performClick();
        idle(500);
        assertEquals("City News 24", tv.getPlayingChannel().channelName());
        // Back is consumed (returns true) and leaves fullscreen instead of closing the screen.
        assertTrue(tv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(tv.isFullscreen);
    }

    @Test
    public void aListOpenedWhileAnotherStillLoadsShowsAndPlaysOnlyItsOwnChannels() throws Exception {
        portal.accounts.get(MAC).favourites.add("2");
        openLiveTv(MAC);
        // Sports, then News before Sports' page has come; then the favourites, then Sports.
        int[][] clicks = {{3, 2}, {1, 3}};
        String[] shown = {"1  City News 24", "5  Sport One"};
        for (int i = 0; i < 2; i++) {
            CountDownLatch release = new CountDownLatch(1);
            // Blocks the serial AsyncTask executor, so any task later queued on it waits until
            // countDown; the category loads then run together, with the stale first load competing
            // against the second.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag rather than swallowing it.
                    Thread.currentThread().interrupt();
                }
            });
            clickCategory(clicks[i][0]);
            clickCategory(clicks[i][1]);
            release.countDown();
            assertTrue(until(() -> tv.downloads.isEmpty(), 3000));
            idle(500);
            // Only the second category's first row may show, and clicking it must play that same
            // channel.
            assertEquals(shown[i], row(tv.chanList, 0));
            clickChannel(0);
            assertEquals(shown[i].split("  ")[1], tv.currentChannelText.getText().toString());
        }
    }

    @Test
    public void aReplayDueWhileTheScreenIsAwayWaitsUntilItIsBack() throws Exception {
        openLiveTv(MAC);
        // The controller of the screen just opened, used to pause and resume it.
        ActivityController<?> screen = screens.get(screens.size() - 1);
        clickChannel(0);
        assertTrue(until(() -> tv.videoView.isPlaying(), 3000));
        // The player reports an error: the channel is to be played again 4 s later.
        Field onError = IjkVideoView.class.getDeclaredField("onError");
        onError.setAccessible(true);
        ((IMediaPlayer.OnErrorListener) onError.get(tv.videoView)).onError(null, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Paused across the 4 s delay plus margin: no second stream request may be made until the
        // screen is resumed.
        screen.pause();
        idle(5000);
        assertEquals(1, portal.streamsOpened.size());
        screen.resume();
        assertTrue(until(() -> portal.streamsOpened.size() == 2, 3000));
    }

    @Test
    public void aClosedScreenNoLongerRefreshesTheEpgOnceLiveTvIsOpenedAgain() throws Exception {
        openLiveTv(MAC);
        clickChannel(0);
        assertTrue(until(() -> tv.getPlayingChannel().epg != null, 3000));
        Channel playing = tv.getPlayingChannel();
        // Fully tears down the first screen before opening a new one; the old playing channel's
        // EPG, once made stale, must not be fetched again.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        open(MobileChannelListActivity.class);
        idle(1500);
        ChannelEPG old = playing.epg;
        old.date = new Date(System.currentTimeMillis() - 6 * 60 * 1000);
        idle(2000);
        assertSame(old, playing.epg);
    }

    @Test
    public void anAccountNoLongerActiveGetsTheAccountExpiredDialog() throws Exception {
        login(MAC);
        // Status 1 is set after login, so the channel load is the first call to meet it.
        portal.accounts.get(MAC).status = 1;
        tv = open(MobileChannelListActivity.class);
        assertTrue(until(() -> dialog() != null, 5000));
        assertEquals(1, Constants.stalkerProtocolStatus);
        assertTrue(AppHost.texts(dialog().getWindow().getDecorView()).contains("Account Expired"));
        dialog().dismiss();
        idle(100);
        // Dismissing the dialog finishes the activity.
        assertTrue(tv.isFinishing());
    }

    @Test
    public void aLostConnectionGetsTheErrorDialog() throws Exception {
        openLiveTv(MAC);
        // With the portal stopped, asking for row 15, past the 14 loaded channels, forces a fetch
        // that fails.
        portal.stop();
        tv.chanList.getAdapter().getItem(15);
        assertTrue(until(() -> dialog() != null, 5000));
        assertTrue(AppHost.texts(dialog().getWindow().getDecorView()).contains("properly connected to Internet"));
    }
}
