/*
 * Covers start-up and login. MainActivity reads the stored MAC and shows a portal choice dialog,
 * unless a portal is already saved. It then starts a page activity for result with the portal URL
 * and the MAC, and on a successful login it finishes and starts Launcher. startApp stores the MAC
 * before launch and waits for the first dialog. Failure tests check the retry toasts, the number
 * of attempts, the error and menu dialogs, and the contact text, while loadPortalPage moves each
 * attempt on.
 */
package com.rallerel.lilootv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Start and log in: MainActivity with WebViewActivity and StalkerClient against the portal. */
public class MainActivityTest extends PortalTestBase {

    /**
     * The MAC must be in the portal preferences before launch, because the activity reads it at
     * start.
     */
    MainActivity startApp(String mac) throws InterruptedException {
        context.getSharedPreferences(MainActivity.PORTAL_PREF, Context.MODE_PRIVATE).edit().putString("uniquemacidis", mac).commit();
        MainActivity main = launch(MainActivity.class, null).get();
        assertTrue(until(() -> dialog() != null, 5000));
        return main;
    }

    String savedPortal() {
        return context.getSharedPreferences(MainActivity.PORTAL_PREF, Context.MODE_PRIVATE).getString(MainActivity.PORTAL_PREF_NAME_IS, "");
    }

    /**
     * Empty when the current dialog has no standard message view.
     */
    static String message() {
        TextView message = dialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void choosingAPortalLogsInAndOpensTheHomeScreen() throws Exception {
        MainActivity main = startApp(MAC);
        // Launch sets the boot preference to setyes and the TV style to p2pstyle.
        assertEquals("setyes", context.getSharedPreferences(SettingActivity.BOOT_SHARED_PREF_FILE, Context.MODE_PRIVATE).getString(SettingActivity.BOOT_SHARED_PREF_KEY, ""));
        assertEquals("p2pstyle", context.getSharedPreferences(MainActivity.PORTAL_PREF, Context.MODE_PRIVATE).getString("tvstyleis", ""));
        assertEquals(MAC, ((TextView) main.findViewById(R.id.dev_id)).getText().toString());
        assertTrue(until(() -> ((TextView) main.findViewById(R.id.email_con)).getText().length() > 0, 3000));
        Dialog portals = dialog();
        // Clicking boot_dialogue_cancel_button with nothing ticked shows a toast and saves no
        // portal.
        click(portals, R.id.boot_dialogue_cancel_button);
        assertEquals("Please choose an option.", ShadowToast.getTextOfLatestToast());
        assertEquals("", savedPortal());

        // Ticking p1 then p2 leaves p2 selected, so UAEServerName is saved.
        click(portals, R.id.p1_checkbox);
        click(portals, R.id.p2_checkbox);
        click(portals, R.id.boot_dialogue_cancel_button);
        assertEquals(Constants.UAEServerName, savedPortal());
        // The portal page is started for result; once it loads, login finishes MainActivity,
        // starts Launcher and leaves no protocol error.
        assertTrue(until(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 3000));
        loadPortalPage(main);
        assertTrue(until(main::isFinishing, 5000));
        assertEquals(Launcher.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, StalkerProtocol.getLastError());
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void aSavedPortalIsUsedWithoutAskingOnATablet() throws Exception {
        // With a portal already saved, no dialog is shown; the qualifiers give a large landscape
        // screen.
        context.getSharedPreferences(MainActivity.PORTAL_PREF, Context.MODE_PRIVATE).edit()
                .putString(MainActivity.PORTAL_PREF_NAME_IS, Constants.HOPTOServerName).putString("uniquemacidis", MAC).commit();
        MainActivity main = launch(MainActivity.class, null).get();
        assertTrue(until(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 4000));
        assertNull(dialog());
        Intent page = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals("http://" + Constants.HOPTOServerName, page.getStringExtra("portalUrl"));
        assertEquals(MAC, page.getStringExtra("mac"));
        loadPortalPage(main);
        assertTrue(until(main::isFinishing, 5000));
        assertEquals(Launcher.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnknownMacGetsTheMenuDialogAtOnceAndContactUsShowsTheText() throws Exception {
        // A MAC for which the portal fake has no account.
        MainActivity main = startApp("00:1A:79:99:99:99");
        click(dialog(), R.id.p1_checkbox);
        click(dialog(), R.id.boot_dialogue_cancel_button);
        assertTrue(until(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 3000));
        loadPortalPage(main);
        assertTrue(until(() -> dialog() != null, 5000));
        // Login fails with status 1 and, unlike a network failure, shows no retry toast; the menu
        // dialog with connect-again appears instead.
        assertEquals(1, Constants.stalkerProtocolStatus);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNotNull(dialog().findViewById(R.id.dialog_connectagain));

        click(dialog(), R.id.dialog_contactus);
        // The contact text arrives from the portal in the background.
        assertTrue(until(() -> message().length() > 0, 3000));
        assertEquals("Call us at +1 555 0100 or write to support@example.com",
                message());
    }

    @Test
    public void anUnreachablePortalIsRetriedThreeTimesThenTheErrorDialogShows() throws Exception {
        MainActivity main = startApp(MAC);
        portal.stop();
        click(dialog(), R.id.p1_checkbox);
        click(dialog(), R.id.boot_dialogue_cancel_button);
        // Four loads: each of the first three failures shows one toast and starts the page again,
        // and the fourth shows the error dialog instead.
        for (int attempt = 1; attempt <= 4; attempt++) {
            assertTrue(until(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 6000));
            loadPortalPage(main);
            // Copied into an effectively final local so the lambda can use it.
            int failures = attempt;
            assertTrue(until(() -> failures < 4 ? ShadowToast.shownToastCount() == failures : dialog() != null, 5000));
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Please wait.", ShadowToast.getTextOfLatestToast());
        assertTrue(StalkerProtocol.getLastError() != 0);
        assertNotNull(dialog().findViewById(R.id.dialog_contactus));
        // After the error the activity stays open for the user to retry or make contact.
        assertTrue(!main.isFinishing());
    }

    @Test
    public void menuOpensTheHelpDialogWhoseConnectAgainLogsIn() throws Exception {
        MainActivity main = startApp(MAC);
        dialog().dismiss();
        // The menu key opens the help dialog with its cancel and connect-again buttons.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog help = dialog();
        assertNotNull(help.findViewById(R.id.dialog_canceldialog));
        // Connect-again is tried with HOPTOServerName set as the connected server.
        Constants.connectedServerName = Constants.HOPTOServerName;
        click(help, R.id.dialog_connectagain);
        assertTrue(!help.isShowing());
        assertTrue(until(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 3000));
        loadPortalPage(main);
        assertTrue(until(main::isFinishing, 5000));
    }
}
