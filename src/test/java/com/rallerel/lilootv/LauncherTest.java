/*
 * Drives the Launcher home screen under Robolectric after a portal login and checks what it shows,
 * what it starts and what it sends back to the portal. Each test calls openHome, which logs in
 * with a MAC, opens Launcher and keeps it in home. The helpers text and started read views and
 * started intents from that kept instance, so they only work after openHome. Tests set up the
 * portal fake first (a failing IP source, the latest version, an end date, favourites), because
 * the screen reads these when it starts. They then wait with until for background work to reach
 * views, files or the portal's records.
 */
package com.rallerel.lilootv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home screen (Launcher) after a login, with the portal and the vendor's services. */
public class LauncherTest extends PortalTestBase {
    /**
     * Set by openHome; text and started always read from the Launcher that was opened last.
     */
    Launcher home;

    /**
     * Logs in before opening, so the screen starts with the portal session the tests assume;
     * returns the same instance it stores in home.
     */
    Launcher openHome(String mac) {
        login(mac);
        home = open(Launcher.class);
        return home;
    }

    /**
     * The id must name a TextView; any other view type makes the cast throw ClassCastException.
     */
    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent and names it by its component class name, by its action when it
     * has no component (an implicit intent), or returns null when nothing was started; each call
     * consumes one intent, so successive calls see successive starts.
     */
    String started() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void theClockInfoAndContactsShowAndTheFirstRunResetsCacheAndFavourites() throws Exception {
        // A favourite that exists before the first run, so the test can show that the first run
        // clears it.
        portal.accounts.get(MAC).favourites.add("3");
        // A stray file in the files directory that the first run is expected to delete along with
        // the cache.
        File stale = new File(context.getFilesDir(), "stale");
        assertTrue(stale.createNewFile());
        openHome(MAC);
        // Compared against the current time formatted the same way, so a minute boundary between
        // opening and this line can change the result.
        assertEquals(new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()), text(R.id.time));
        assertEquals(new SimpleDateFormat("EEEE, d MMMM yyyy").format(Calendar.getInstance().getTime()), text(R.id.date));
        assertEquals(MAC, text(R.id.dev_id));
        // The contacts arrive from the portal in the background, so this waits up to 4 s; the
        // email and info text are then read directly because they come in the same response.
        assertTrue(until(() -> text(R.id.phone_con).equals("+1 555 0100"), 4000));
        assertEquals("support@example.com", text(R.id.email_con));
        assertEquals("Support is open every day from 9:00 to 21:00.", text(R.id.scrollInfoTxt));
        // Exactly one user-data post is expected, carrying the MAC and a deviceinfo that starts
        // with the version and an underscore.
        assertTrue(until(() -> portal.userData.size() == 1, 3000));
        assertEquals(MAC, portal.userData.get(0).get("macid"));
        assertTrue(portal.userData.get(0).get("deviceinfo").startsWith("1.0_"));
        assertTrue(portal.accounts.get(MAC).favourites.isEmpty());
        assertFalse(stale.exists());
        // The once flag set to good records that the first-run reset has been done.
        assertEquals("good", context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("once", ""));
    }

    @Test
    public void theWeatherComesFromThePublicIpEvenWhenTheFirstSourceFails() throws Exception {
        // The first public-IP source fails, so a city can only appear if the screen falls back to
        // another source.
        portal.failFirstIpSource = true;
        openHome(MAC);
        assertTrue(until(() -> !text(R.id.city).isEmpty(), 5000));
        assertEquals("°C", text(R.id.centi_sign));
        // A whole number of degrees, possibly negative.
        assertTrue(text(R.id.weather_temp).matches("-?\\d+"));
        assertTrue(text(R.id.weather_con).startsWith("Feels\nLike\n"));
        assertTrue(((ImageView) home.findViewById(R.id.weather_icon)).getDrawable() != null);
        assertTrue(Constants.latitude.length() > 0);
    }

    @Test
    public void theUpdateOfferDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Granting storage in advance lets the download start with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openHome(MAC);
        assertTrue(until(() -> dialog() != null, 4000));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(context.getFilesDir(), "download/app.apk");
        // Waiting for the exact full length the fake serves proves the download finished before
        // the installer is checked.
        assertTrue(until(() -> apk.length() == 98304, 5000));
        assertTrue(until(() -> shadowOf(home).peekNextStartedActivity() != null, 3000));
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer receives a content URI from the app's provider under download/, not a file
        // path.
        assertEquals("content://com.rallerel.lilootv.provider/download/app.apk", install.getData().toString());
    }

    @Test
    public void noUpdateOfferWhenTheAppIsTheLatest() throws Exception {
        // When the portal reports the installed version as the latest, no update dialog may
        // appear.
        portal.latestVersion = "1.0";
        openHome(MAC);
        // The user-data post shows that start-up work has run; the extra second gives a late
        // dialog time to show before the test asserts that none did.
        assertTrue(until(() -> portal.userData.size() == 1, 4000));
        idle(1000);
        assertTrue(dialog() == null);
    }

    @Test
    public void aWatchdogMessageIsShownAndConfirmedOnThePortal() throws Exception {
        openHome(MAC);
        // The portal's watchdog event text must reach the message line within 10 s, and the event
        // must then be marked confirmed on the portal.
        assertTrue(until(() -> text(R.id.coming_msg).equals("Welcome! Your subscription is active."), 10000));
        assertEquals("Message: ", text(R.id.message_text_only));
        assertTrue(until(() -> portal.accounts.get(MAC).events.get(0).confirmed, 3000));
    }

    /**
     * Sets the second test account's end date to midnight of today plus the given days, in the
     * portal's format; Locale.US keeps the digits ASCII.
     */
    void expiringIn(int days) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, days);
        portal.accounts.get("00:1A:79:00:00:02").endDate = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(end.getTime());
    }

    @Test
    public void theExpiryNoticeShowsFromFiveDaysLeft() throws Exception {
        // Six days left: the expiry date is loaded but the message line stays empty.
        expiringIn(6);
        openHome("00:1A:79:00:00:02");
        assertTrue(until(() -> Constants.deviceExpiryDate.length() > 0, 3000));
        idle(1000);
        assertEquals("", text(R.id.coming_msg));

        // Five days left is the first count that shows the notice; openHome logs in again, so the
        // new end date is read.
        expiringIn(5);
        openHome("00:1A:79:00:00:02");
        assertTrue(until(() -> !text(R.id.coming_msg).isEmpty(), 3000));
        assertEquals("Your package is going to expire in 5 days." + Constants.contactDealerMessage, text(R.id.coming_msg));
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        openHome(MAC);
        // Parallel arrays: clicking the tile at index i must start screens[i].
        int[] tiles = {R.id.tv_layout, R.id.movie_layout, R.id.tvser_layout, R.id.radio_layout, R.id.apps_layout, R.id.sett_layout, R.id.catch_layout};
        Class<?>[] screens = {MobileChannelListActivity.class, MoviesActivity.class, TvSeriesActivity.class, RadioPlayerActivity.class,
                AppInstallListNewActivity.class, SettingActivity.class, CatchUpTvActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
        // With the stored TV style switched to grid, the TV tile still opens the same channel list
        // screen.
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("tvstyleis", "gridstyle").commit();
        home.findViewById(R.id.tv_layout).performClick();
        assertEquals(MobileChannelListActivity.class.getName(), started());
    }

    @Test
    public void anAppTileOpensTheInstalledAppElseDownloadsItsApk() throws Exception {
        openHome(MAC);
        ComponentName vodStudio = new ComponentName("com.rallerel.coolvod", "com.rallerel.coolvod.Main");
        // Registers a launchable activity for the package, so the tile finds the app installed and
        // starts it instead of downloading it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(vodStudio);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(vodStudio, launcher);
        home.findViewById(R.id.vodstu_layout).performClick();
        assertEquals("com.rallerel.coolvod.Main", started());

        // This tile's app is not installed, so the click first asks for storage permission before
        // downloading.
        home.findViewById(R.id.you_layout).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric doesn't deliver permission results by itself, so the result is passed in by
        // hand; a grant result of 0 is PackageManager.PERMISSION_GRANTED.
        home.onRequestPermissionsResult(4125, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        File apk = new File(context.getFilesDir(), "download/app.apk");
        // The full length the fake serves for this app's APK.
        assertTrue(until(() -> apk.length() == 118000, 5000));
    }

    @Test
    public void aTileOfflineShowsTheNetworkToast() throws Exception {
        openHome(MAC);
        // The network is marked inactive after opening, so only the click sees the offline state.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        home.findViewById(R.id.movie_layout).performClick();
        assertEquals("Make Sure That Your Device Is Properly Connected With Network", ShadowToast.getTextOfLatestToast());
        // Offline, the toast is the only effect and no activity is started.
        assertEquals(null, started());
    }
}
