/*
 * Drives the app inside Robolectric with its own activity back stack: each started activity is
 * built, set up and pushed together with its request code. runFor advances the main looper in 100
 * ms steps and calls step after each. step fakes page loads in WebViews, logs toasts and screen
 * texts, and starts the activities the top one asked for. When the top finishes, step pops it,
 * delivers its result to the one below if it was started for a result, and resumes that one. stack
 * and requestCodes are pushed and popped together, so their heads belong to the same activity.
 */
package com.rallerel.lilootv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as a device would, with Robolectric as the host: launches the manifest's launcher
 * activity, runs the main looper, starts the activities the app starts, hands results back, lets
 * the portal page "load" in the WebView, and prints each screen's visible texts, dialogs and toasts
 * with a PNG of the screen in target/screens. Not a test: run it with
 * mvn -B test -Dtest=AppHost -Dhost.seconds=30 [-Dhost.qualifiers=sw600dp-w960dp-h540dp-land]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Head is the top activity; push and pop work at the front.
     */
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    final Deque<Integer> requestCodes = new ArrayDeque<>();
    /**
     * Set.add returns false for a WebView already seen, so each page gets onPageFinished at most
     * once.
     */
    final Set<WebView> loadedPages = new HashSet<>();
    String lastScreen = "";
    /**
     * toasts is the number of toasts already printed; shots numbers the PNG files from 1.
     */
    int toasts, shots;

    @Test
    public void run() throws Exception {
        // Qualifiers are set before launch, so the first activity is created with them.
        String qualifiers = System.getProperty("host.qualifiers", "");
        if (!qualifiers.isEmpty())
            RuntimeEnvironment.setQualifiers(qualifiers);
        // Request code -1 marks the launcher activity as not started for a result.
        start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()), -1);
        // The default "20" gives 20000 ms, which is up to 200 steps of 100 ms.
        runFor(Long.parseLong(System.getProperty("host.seconds", "20")) * 1000);
        screenshot();
    }

    Activity top() {
        return stack.peek().get();
    }

    void start(Intent intent, int requestCode) throws ClassNotFoundException {
        // Needs an explicit component; step only passes intents whose component is in the app's
        // package.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty())
            stack.peek().pause().stop();
        System.out.println("== start " + cls.getSimpleName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.push(requestCode);
    }

    /** Runs the main looper for the given time, following what the app does meanwhile. */
    void runFor(long millis) throws Exception {
        // Stops early once the stack is empty. idleFor only advances the looper's clock, while the
        // real 20 ms sleep gives threads outside the looper time to run.
        for (long t = 0; t < millis && !stack.isEmpty(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            step();
        }
    }

    void step() throws Exception {
        Activity top = top();
        for (WebView page : views(top.getWindow().getDecorView(), WebView.class)) {
            ShadowWebView web = shadowOf(page);
            // Fires only after a URL was loaded and a client is set. In WebViewActivity this sets
            // RESULT_OK and finishes it, which the finishing check below then handles.
            if (web.getLastLoadedUrl() != null && web.getWebViewClient() != null && loadedPages.add(page))
                web.getWebViewClient().onPageFinished(page, web.getLastLoadedUrl());
        }
        // If two toasts appear within one step, only the text of the later one is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        printScreen();
        Intent started;
        // Drains every intent started since the last step; nextStarted sets lastRequestCode before
        // start reads it.
        while ((started = nextStarted(top)) != null)
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(top.getPackageName()))
                start(started, lastRequestCode);
            else
                System.out.println("   starts outside the app: " + started);
        // top() is read again because start may have pushed a new activity; then that new one is
        // checked.
        if (top().isFinishing()) {
            // Taken before popping, so the image shows the finishing screen.
            screenshot();
            ActivityController<? extends Activity> done = stack.pop();
            int requestCode = requestCodes.pop();
            done.pause().stop().destroy();
            System.out.println("== finished " + done.get().getClass().getSimpleName());
            if (!stack.isEmpty()) {
                // Only activities started with a request code of 0 or more hand their result code
                // and data back.
                if (requestCode >= 0)
                    shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                stack.peek().start().resume();
            }
        }
    }

    /**
     * Written by nextStarted and read by start for the same intent.
     */
    int lastRequestCode = -1;

    Intent nextStarted(Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        if (next == null)
            return null;
        lastRequestCode = next.requestCode;
        return next.intent;
    }

    /** Prints the screen's texts and those of the dialogs showing, when they have changed. */
    void printScreen() {
        // Printed only when it differs from the last print, so steps with no change print nothing.
        StringBuilder screen = new StringBuilder("-- " + top().getClass().getSimpleName() + ": " + texts(top().getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                screen.append("\n   dialog: ").append(texts(dialog.getWindow().getDecorView()));
        if (!screen.toString().equals(lastScreen)) {
            lastScreen = screen.toString();
            System.out.println(lastScreen);
        }
    }

    static String texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            // Only shown views with text are listed; checkable views show their state, e.g. a
            // checked "Remember" prints as "[x] Remember", others are quoted.
            if (view.isShown() && view.getText().length() > 0)
                texts.add(view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + view.getText() : "\"" + view.getText() + "\"");
        }
        return String.join(" ", texts);
    }

    /**
     * Depth-first: the root first, then each child's subtree in index order.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** Saves the screen with the dialogs showing over it as target/screens/N-Activity.png. */
    void screenshot() throws Exception {
        if (stack.isEmpty())
            return;
        View decor = top().getWindow().getDecorView();
        // A window not yet laid out has zero size, and then no file is written.
        if (decor.getWidth() == 0 || decor.getHeight() == 0)
            return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View dialogView = dialog.getWindow().getDecorView();
            if (dialog.isShowing() && dialogView.getWidth() > 0) {
                canvas.save();
                // Centers each dialog: an 800x400 dialog over a 1920x1080 screen is shifted by
                // (560, 340).
                canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                canvas.restore();
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // The pre-increment makes the first file "1-<Activity>.png".
        File file = new File(dir, (++shots) + "-" + top().getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + file);
    }
}
