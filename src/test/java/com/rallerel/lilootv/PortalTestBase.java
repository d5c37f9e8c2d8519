package com.rallerel.lilootv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalStandIn;

/**
 * Starts the portal stand-in for each test, points Constants at it and clears the app's static
 * state left by the test before.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {
    static final String MAC = "00:1A:79:00:00:01";
    PortalStandIn portal;
    Context context;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStandIn.start(0);
        context = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + portal.port();
        Constants.HOPTOServerName = "127.0.0.1:" + portal.port();
        Constants.UAEServerName = "localhost:" + portal.port();
        Constants.notifyInfoUrl = base + "/notify";
        Constants.contactUsUrl = base + "/contact";
        Constants.updateURL = base + "/update?version=";
        Constants.sendUserInfo = base + "/userinfo";
        Constants.fetchPublicIpFromFirstSource = base + "/ip1";
        Constants.fetchPublicIpFromSecondSource = base + "/ip2";
        Constants.fetchLogLatUrl = base + "/geo/";
        Constants.weatherURL = base + "/weather?";
        Constants.vodStudioApkUrl = base + "/apk/vodstudio.apk";
        Constants.youtubeApkUrl = base + "/apk/youtube.apk";
        Constants.connectedServerName = "";
        Constants.parentPassword = "";
        Constants.deviceExpiryDate = "";
        Constants.deviceMessageStatus = "";
        StalkerThread.setServer(null);
        ChannelManager.clearAll();
        MobileChannelListActivity.fav = null;
        Field db = ServerDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        // FileProvider keeps the external storage root of the first test; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Closes the screens the test opened and lets their background work end before the next test. */
    @After
    public void stopPortal() throws InterruptedException {
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        portal.stop();
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        drained.await(10, TimeUnit.SECONDS);
    }

    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    /**
     * Runs the main looper, letting background work go on, until the condition holds; gives up
     * once the time has passed both on the looper's clock and in real time.
     */
    static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            if (t >= millis && System.currentTimeMillis() > deadline)
                return false;
            if (t < millis)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            else
                shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    /** Runs the main looper for the time, giving background work a share of it. */
    static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Logs in as the device with this MAC, as StalkerClient does after the portal page. */
    void login(String mac) {
        context.getSharedPreferences(MainActivity.PORTAL_PREF, Context.MODE_PRIVATE).edit()
                .putString("uniquemacidis", mac).putString(MainActivity.PORTAL_PREF_NAME_IS, Constants.HOPTOServerName).commit();
        Constants.connectedServerName = Constants.HOPTOServerName;
        StalkerThread.setServer(new Server(1, Constants.HOPTOServerName, mac));
        new StalkerClient(context, connecting -> { }).run();
    }

    /** Opens the screen as the home screen does once logged in. */
    <T extends Activity> T open(Class<T> screen) {
        ServerDatabase.createInstance(RuntimeEnvironment.getApplication());
        return launch(screen, null).get();
    }

    /** The portal page that MainActivity or SettingActivity opens loads; its result goes back. */
    void loadPortalPage(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<WebViewActivity> page = launch(WebViewActivity.class, intent);
        WebView web = (WebView) ((android.view.ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(caller).receiveResult(intent, shadowOf(page.get()).getResultCode(), null);
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    static String texts(View root) {
        return AppHost.texts(root);
    }
}
