/*
 * Drives the settings screen grid entry by entry after a login to the local portal, checking the
 * toasts, dialogs, saved preferences, portal-side account changes and started intents that each
 * grid position produces. Helpers open the screen after login, click a grid position, read the
 * latest toast or a dialog's text, grant storage permission and run a full reconnect round trip
 * through the portal page. Each test relies on the base class resetting Constants and the static
 * state before it runs. The order matters: login, then open, then entries.
 */
package com.rallerel.lilootv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: SettingActivity's entries against the portal after a login. */
public class SettingActivityTest extends PortalTestBase {
    /**
     * The screen opened by openSettings; entry, menu and reconnect all act on it, so it must be
     * set before they run.
     */
    SettingActivity settings;

    /**
     * Logging in first gives StalkerThread a server, MAC and auth before the screen is created.
     * open also recreates the ServerDatabase instance that the base class cleared.
     */
    SettingActivity openSettings(String mac) {
        login(mac);
        return settings = open(SettingActivity.class);
    }

    /**
     * Positions as the tests use them: 0 wifi, 1 reconnect, 2 display, 3 update, 4 contact us, 5
     * clear cache, 6 start on boot, 7 subscription, 8 parental control, 9 portal, 10 TV style, 11
     * categories, 12 system settings. A null view is passed, so the click handler must work from
     * the position alone.
     */
    void entry(int position) {
        settings.grid.performItemClick(null, position, position);
    }

    /**
     * Returns the most recent toast, so an older one is still returned if the action raised none;
     * tests that need a new toast count toasts or wait for specific text.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The id must name a TextView inside the dialog, because of the cast.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Grants the permission on the shadow application. Tests call this only after any check of the
     * ungranted path, because clear cache and update act differently without it.
     */
    void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Reconnect, let the portal page load, and return the toast that ends it. */
    String reconnect(String mac) throws InterruptedException {
        // Counting toasts before the click lets the wait below detect the toast this reconnect
        // raises, even when its text matches an earlier one.
        int toasts = ShadowToast.shownToastCount();
        entry(1);
        // The portal page is started for a result only once the reconnect work has run, hence the
        // wait. The peek leaves the intent in place for loadPortalPage to take.
        assertTrue(until(() -> shadowOf(settings).peekNextStartedActivityForResult() != null, 3000));
        Intent page = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(mac, page.getStringExtra("mac"));
        // loadPortalPage finishes the page load and passes its result code back to settings, which
        // then logs in and reports the outcome as a toast.
        loadPortalPage(settings);
        assertTrue(until(() -> ShadowToast.shownToastCount() > toasts, 5000));
        return toast();
    }

    @Test
    public void reconnectNeedsAPortalThenLogsInAgainOrReportsAnAccountThatIsNotActive() throws Exception {
        openSettings(MAC);
        // With no connected server name, entry 1 refuses with a toast. The idle then shows that no
        // portal page starts, even after delayed work has run.
        Constants.connectedServerName = "";
        entry(1);
        assertEquals("Please select a portal first", toast());
        idle(1500);
        assertNull(shadowOf(settings).peekNextStartedActivityForResult());

        // With the name restored the reconnect goes through: the linearlayout_load view ends
        // hidden and StalkerThread holds an auth.
        Constants.connectedServerName = Constants.HOPTOServerName;
        assertEquals("Server is connected successfully.", reconnect(MAC));
        assertEquals(View.GONE, settings.findViewById(R.id.linearlayout_load).getVisibility());
        assertNotNull(StalkerThread.getAuth());

        // Removing the account on the portal makes the same login path report an inactive account
        // instead.
        portal.accounts.remove(MAC);
        assertEquals("Your account is not active.\nPlease choose Contact us option and contact us.", reconnect(MAC));
    }

    @Test
    public void updateSaysNoneUnlessThePortalHasANewerVersionThenDownloadsAndStartsTheInstaller() throws Exception {
        openSettings(MAC);
        // Portal version "1.0" gives only the no-update toast and no dialog. "1.1" gives an
        // AlertDialog whose positive button starts the download.
        portal.latestVersion = "1.0";
        entry(3);
        assertTrue(until(() -> ShadowToast.shownToastCount() == 1, 3000));
        assertEquals("no update found.", toast());
        assertNull(dialog());

        portal.latestVersion = "1.1";
        grantStorage();
        entry(3);
        assertTrue(until(() -> dialog() instanceof AlertDialog, 3000));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is long because the APK is fetched from the portal before the install intent
        // starts. 98304 is the byte length the downloaded file must have.
        assertTrue(until(() -> shadowOf(settings).peekNextStartedActivity() != null, 10000));
        File apk = new File(context.getFilesDir(), "download/vodstudio.apk");
        assertEquals(98304, apk.length());
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer receives a content URI under the app's provider authority with read
        // permission granted, not a file path.
        assertEquals("content://com.rallerel.lilootv.provider/download/vodstudio.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void contactUsShowsTheTextWithoutItsQuotes() throws Exception {
        openSettings(MAC);
        entry(4);
        assertTrue(until(() -> dialog() != null, 3000));
        // The message comes from the portal's contact URL; any surrounding quotes must be gone
        // from the dialog text.
        assertEquals("Call us at +1 555 0100 or write to support@example.com", text(dialog(), android.R.id.message));
    }

    @Test
    public void clearCacheAsksForStorageThenDeletesCacheFilesAndDownloadedApks() throws Exception {
        openSettings(MAC);
        // Without storage permission, entry 5 shows no dialog and requests WRITE_EXTERNAL_STORAGE
        // instead.
        entry(5);
        assertNull(dialog());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);

        // One file goes in the cache directory, one at the files root and two in download. Only
        // the .apk in download is deleted; notes.txt must survive.
        File cached = new File(context.getCacheDir(), "images/a.png");
        File saved = new File(context.getFilesDir(), "ad.png");
        File download = new File(context.getFilesDir(), "download");
        File apk = new File(download, "old.apk");
        File other = new File(download, "notes.txt");
        for (File f : new File[]{cached, saved, apk, other}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{1});
        }
        grantStorage();
        entry(5);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The files are gone after a short idle, yet no toast appears during the next 2.5 s; the
        // Cache Cleared toast follows within 2 s after that.
        idle(100);
        assertFalse(cached.exists() || saved.exists() || apk.exists());
        assertTrue(other.exists());
        idle(2500);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(until(() -> "Cache Cleared...".equals(toast()), 2000));
    }

    @Test
    public void startOnBootIsSavedAndTheBootBroadcastOpensTheAppOnlyWhenOn() throws Exception {
        openSettings(MAC);
        Application app = RuntimeEnvironment.getApplication();
        // First pass: the box starts unchecked and a click saves YES. Second pass: it starts
        // checked and a click saves NO. Leaving through the cancel button keeps the saved value.
        for (String saved : new String[]{SettingActivity.BOOT_SHARED_PREF_YES, SettingActivity.BOOT_SHARED_PREF_NO}) {
            entry(6);
            CheckBox box = dialog().findViewById(R.id.autostart_checkbox);
            assertEquals(saved.equals(SettingActivity.BOOT_SHARED_PREF_NO), box.isChecked());
            box.performClick();
            click(dialog(), R.id.boot_dialogue_cancel_button);
            assertEquals(saved, app.getSharedPreferences(SettingActivity.BOOT_SHARED_PREF_FILE, Context.MODE_PRIVATE)
                    .getString(SettingActivity.BOOT_SHARED_PREF_KEY, ""));
            // The boot broadcast starts MainActivity only while the preference is YES; the idle
            // lets the receiver run before the check.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle(100);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(saved.equals(SettingActivity.BOOT_SHARED_PREF_YES), started != null
                    && MainActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void subscriptionShowsMacExpiryAndRegistrationDate() throws Exception {
        // The expected date uses epoch second 1700000000 in the local zone and default locale with
        // the same pattern, so the assertion holds in any time zone.
        String registered = DateTimeFormatter.ofPattern("dd/MM/yyyy EEEE", Locale.getDefault())
                .format(Instant.ofEpochSecond(1700000000).atZone(ZoneId.systemDefault()));
        // Each case holds a MAC, the expiry the portal reports and the expected date line. The
        // second MAC has "unlimited" expiry and no registration date. Each pass logs in again as
        // that MAC.
        String[][] cases = {{MAC, "2030-01-01 00:00:00", "Registration Date: " + registered},
                {"00:1A:79:00:00:02", "unlimited", "No Registration Date"}};
        for (String[] c : cases) {
            openSettings(c[0]);
            // Account info is fetched explicitly after login, so the subscription dialog has an
            // expiry and a registration date to show.
            StalkerProtocol.getAccountInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            entry(7);
            assertEquals("Mac: " + c[0], text(dialog(), R.id.device_id));
            assertEquals("Expiry Date: " + c[1], text(dialog(), R.id.actual_expiry_date));
            assertEquals(c[2], text(dialog(), R.id.expiry_date));
            click(dialog(), R.id.version_dialogue_cancel_button);
        }
    }

    @Test
    public void parentalControlChangesThePasswordOnlyGivenTheCurrentOne() throws Exception {
        openSettings(MAC);
        entry(8);
        Dialog change = dialog();
        EditText current = change.findViewById(R.id.parent_pass_et);
        EditText next = change.findViewById(R.id.new_pass_et);
        // With only the new password filled in, send reports an empty field. A wrong current
        // password is rejected, and after the idle the portal still holds "0000".
        next.setText("1234");
        click(change, R.id.req_send_button);
        assertEquals("Field cannot be empty", toast());
        current.setText("1111");
        click(change, R.id.req_send_button);
        assertEquals("Please enter correct parent password", toast());
        idle(500);
        assertEquals("0000", portal.accounts.get(MAC).parentPassword);

        // The correct current password closes the dialog at once. The toast, the portal's stored
        // password and Constants.parentPassword change only after the request completes.
        current.setText("0000");
        click(change, R.id.req_send_button);
        assertFalse(change.isShowing());
        assertTrue(until(() -> "Password Successfully changed.".equals(toast()), 3000));
        assertEquals("1234", portal.accounts.get(MAC).parentPassword);
        assertEquals("1234", Constants.parentPassword);
    }

    @Test
    public void portalAndTvStyleShowTheSavedChoiceAndSaveTheNewOne() throws Exception {
        openSettings(MAC);
        // Each case holds a grid position, the key in Tv_Style_Pref, and the value saved by
        // choosing the second box. Position 9 opens with the first box checked; position 10 opens
        // with it unchecked.
        String[][] cases = {{"9", "portalis", Constants.UAEServerName}, {"10", SettingActivity.Tv_Style_Pref_name, SettingActivity.Tv_Style_grid}};
        for (String[] c : cases) {
            entry(Integer.parseInt(c[0]));
            Dialog choice = dialog();
            CheckBox first = choice.findViewById(R.id.p1_checkbox);
            assertEquals(c[0].equals("9"), first.isChecked());
            // Clicking p2 unchecks p1, and clicking p2 again leaves no box checked. Confirming
            // then toasts and keeps the dialog open. A third click re-checks p2, and confirming
            // saves and closes.
            click(choice, R.id.p2_checkbox);
            assertFalse(first.isChecked());
            click(choice, R.id.p2_checkbox);
            click(choice, R.id.boot_dialogue_cancel_button);
            assertEquals("Please choose an option.", toast());
            assertTrue(choice.isShowing());
            click(choice, R.id.p2_checkbox);
            click(choice, R.id.boot_dialogue_cancel_button);
            assertFalse(choice.isShowing());
            assertEquals(c[2], context.getSharedPreferences(SettingActivity.Tv_Style_Pref, Context.MODE_PRIVATE).getString(c[1], ""));
        }
        // Choosing the second portal also switches connectedServerName to UAEServerName.
        assertEquals(Constants.UAEServerName, Constants.connectedServerName);
    }

    /**
     * Entry 11 asks for a PIN in the dialog's first EditText. The wait's result is not asserted: a
     * wrong PIN just waits 1 s for a categories dialog that never opens, while 0000 gets 3 s.
     */
    void enterPin(String pin) throws InterruptedException {
        entry(11);
        AlertDialog ask = (AlertDialog) dialog();
        AppHost.views(ask.getWindow().getDecorView(), EditText.class).get(0).setText(pin);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> dialog() != null && dialog().findViewById(R.id.tv_list_is) != null, pin.equals("0000") ? 3000 : 1000);
    }

    /**
     * Each row is built through the adapter without a recycled view. It reads as "+" or "-" for
     * the cat_checkbox state, followed by its label.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CheckBox box = list.getAdapter().getView(i, null, list).findViewById(R.id.cat_checkbox);
            rows.add((box.isChecked() ? "+" : "-") + box.getText());
        }
        return rows;
    }

    @Test
    public void categoriesBehindThePinBlockATvCategoryWhichLiveTvThenHides() throws Exception {
        openSettings(MAC);
        enterPin("1234");
        assertNull(dialog());

        enterPin("0000");
        Dialog cats = dialog();
        ListView tv = cats.findViewById(R.id.tv_list_is);
        // Each list must be more than a quarter of the window's width.
        assertTrue("the lists are wide enough to read", tv.getWidth() * 4 > settings.getWindow().getDecorView().getWidth());
        assertEquals(List.of("+All", "+News", "+Sports", "+Movies TV", "+Entertainment", "+For adults"), rows(tv));
        assertEquals(List.of("+Action", "+Comedy", "+Drama"), rows(cats.findViewById(R.id.movies_list_is)));
        assertEquals(List.of("+Crime", "+Family"), rows(cats.findViewById(R.id.tvseries_list_is)));
        View sports = tv.getAdapter().getView(2, null, tv);
        CatDatabase db = new CatDatabase(context);
        // Three clicks block, unblock and block Sports. Each click raises a toast and adds or
        // removes "Sports" in cattable, so it ends blocked.
        for (boolean blocked : new boolean[]{true, false, true}) {
            tv.performItemClick(sports, 2, 2);
            assertEquals("Sports category is " + (blocked ? "blocked." : "unblocked."), toast());
            assertEquals(blocked, db.getCategoryData("cattable").contains("Sports"));
        }
        click(cats, R.id.boot_dialogue_cancel_button);
        // Reopening reads the block back from the database and shows Sports unchecked.
        enterPin("0000");
        assertEquals("-Sports", rows(dialog().findViewById(R.id.tv_list_is)).get(2));

        // The live TV screen then lists six categories, none of them Sports.
        MobileChannelListActivity live = open(MobileChannelListActivity.class);
        assertTrue(until(() -> live.catsList.getAdapter() != null, 5000));
        assertEquals(6, live.catsList.getAdapter().getCount());
        for (int i = 0; i < 6; i++)
            assertFalse("Sports".equals(live.catsList.getAdapter().getItem(i)));
    }

    void menu() {
        // Sends a key-down event straight to onKeyDown, bypassing dispatch.
        settings.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    }

    @Test
    public void theFourthMenuPressOpensTheHiddenMenuForTheUpdateButtonAndChangingTheMac() throws Exception {
        openSettings(MAC);
        // Three presses open nothing; the fourth shows the hidden dialog.
        for (int i = 0; i < 3; i++)
            menu();
        assertNull(dialog());
        menu();
        Dialog hidden = dialog();
        // The versions are compared number by number: 1.9.1 is below 1.10, and 1.10 above 1.9.
        PackageInfo app = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // The remote config is read from the file named by FILE. Each pass writes
        // force_update_current_version there and sets the app's versionName to compare against it.
        File offer = File.createTempFile("remote-config", ".properties");
        FirebaseRemoteConfig.FILE = offer.getPath();
        // App 1.10 against offered 1.9.1 is not behind. App 1.9 against 1.10 is behind. Afterwards
        // the latest toast is the no-version message and the update button is visible with its
        // text.
        for (String[] versions : new String[][]{{"1.10", "1.9.1"}, {"1.9", "1.10"}}) {
            app.versionName = versions[0];
            Files.write(offer.toPath(), ("force_update_current_version=" + versions[1]).getBytes());
            click(hidden, R.id.dialog_firebase);
        }
        assertEquals("No latest version available...", toast());
        // Restores the default path so later tests read the usual config.
        FirebaseRemoteConfig.FILE = "stubs/remote-config.properties";
        assertEquals(View.VISIBLE, settings.fireBaseUpdateButton.getVisibility());
        assertEquals("UPDATE YOUR APPLICATION", settings.fireBaseUpdateButton.getText().toString());

        click(hidden, R.id.dialog_mac);
        Dialog mac = dialog();
        click(mac, R.id.req_send_button);
        assertEquals("Field cannot be empty", toast());
        ((EditText) mac.findViewById(R.id.mac_et)).setText(" 00:1A:79:00:00:02 ");
        click(mac, R.id.req_send_button);
        assertEquals("Mac Successfully changed", toast());
        assertFalse(mac.isShowing());
        assertEquals("00:1A:79:00:00:02", NetworkUtility.getMacAddresses(context)[0]);

        // A fresh settings screen reconnects, carrying the new MAC both in the portal page intent
        // and in StalkerThread.
        settings = open(SettingActivity.class);
        assertEquals("Server is connected successfully.", reconnect("00:1A:79:00:00:02"));
        assertEquals("00:1A:79:00:00:02", StalkerThread.getMac());
    }

    @Test
    public void wifiDisplayAndSystemEntriesOpenTheSystemSettings() throws Exception {
        openSettings(MAC);
        String[] actions = {Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_DISPLAY_SETTINGS, Settings.ACTION_SETTINGS};
        // Entries 0, 2 and 12 each start their system settings action for a result.
        int[] entries = {0, 2, 12};
        for (int i = 0; i < 3; i++) {
            entry(entries[i]);
            assertEquals(actions[i], shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
        }
    }
}
