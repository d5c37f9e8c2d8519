/*
 * Runs the device's home screen: it builds a grid of tiles that open the app's own screens or
 * start or download outside apps, and it fills side panels with a clock, weather, an ad image,
 * contact text and account or device messages. onCreate wires the views and starts several
 * self-reposting Runnables. One Runnable polls connectivity and, once a network is up, calls
 * addAppsAndAdds, which sends every Volley request on the shared requestQueue. The public-IP
 * lookup chains into a coordinate lookup, then a worker thread, then displayWeather and
 * WeatherTask, and the result comes back through onPostExecuteConcluded. APK downloads go through
 * frontInstallApplication, and storage-permission requests resume that download in
 * onRequestPermissionsResult by request code. The destroying flag and requestQueue.stop in
 * onDestroy end the polling, and static Constants fields pass coordinates, messages and URLs
 * between callbacks.
 */
package com.rallerel.lilootv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

/**
 * Activity that is also its own click listener for every tile, the listener for Timezone and
 * WeatherTask callbacks, and, through the static instance field, a reachable singleton for other
 * classes.
 */
@SuppressWarnings("ALL")
public class Launcher extends AppCompatActivity
        implements Timezone.TimezoneListener, WeatherTask.WeatherTaskListener, View.OnClickListener{

    static final String TAG = "Launcher";
    /**
     * The four request codes are distinct so that onRequestPermissionsResult can tell which
     * download to start once the storage permission is granted: the update APK, the vodstudio APK
     * or the other external app.
     */
    private static final int APPS_REQUEST_CODE = 1122;
    private static final int UPDATE_REQUEST_CODE = 4123;
    private static final int VODSTU_REQUEST_CODE = 4124;
    private static final int YOUTUBE_REQUEST_CODE = 4125;
    /**
     * Pixel size of the default display, written in onCreate and read through getScreenWidth and
     * getScreenHeight; these stay 0 until a Launcher has been created in this process.
     */
    static int displayHeight;
    static int displayWidth;
    static String blockedMessage = "";
    static String infoMessage = "";
    /**
     * Pattern for today's date passed to Utils.getDaysBetweenDates alongside the expiry string;
     * days and months are not zero-padded, so a single-digit day prints as one digit.
     */
    public static final String DATE_FORMAT = "d/M/yyyy";

    ImageView addLargeImageView;
    TextView showTime, showDate;
    AppLocationService appLocationService;
    /**
     * Set to the current activity in onCreate through setInstance, so getInstance returns the most
     * recently created Launcher.
     */
    static Launcher instance;
    static Launcher currentInstance;
    /**
     * Holds the latest download task; every start path overwrites it, and the progress dialog's
     * dismiss listener cancels whichever task this field holds at that moment.
     */
    private frontInstallApplication frontinstall = null;

    LinearLayout tvLayout, movieLayout, tvSerLayout, vodStuLayout, radioLayout, youLayout, appsLayout, settingLayout, catchLayout;
    RelativeLayout mainBack;
    String macId = "", serialNumber = "", applicationName = null;
    boolean isInstalled = false, deviceFlag;
    ArrayList<String> appNames = new ArrayList<>();
    HashMap<String, String> pkgnames = new HashMap<String, String>();
    TextView userId;
    boolean messageUpdated;
    String message;
    boolean flag1;
    long lastShowingNumber;
    boolean isShowingNumber;
    /**
     * Form fields for the user-data POST, built in addAppsAndAdds right before sendUserDataVolley;
     * getParams copies this map when Volley builds the body, so it must be assigned before the
     * request is queued.
     */
    HashMap<String, String> paramHash;
    static String errorMessage = "";
    /**
     * Total size and bytes received so far for the running download, written on the task's
     * background thread and read in onProgressUpdate to label the dialog; they are activity
     * fields, so they describe whichever download wrote them last.
     */
    long filesize;
    long downloadedsize;
    private List<ResolveInfo> allApps;




    /**
     * Device-message poll, first posted 8 s after onCreate; each run starts a getWatchDogInfoTask
     * and reposts itself 60 s later until destroying is set, so once it is set, one already-queued
     * run still executes but does not repost.
     */
    Runnable watchDog = new Runnable(){
        public void run() {
            try {
                new getWatchDogInfoTask().execute();
                if (!destroying) {
                    new Handler().postDelayed(this, 60000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Clock refresh every 20 s, in 24-hour HH:mm; because the period is 20 s, the minute shown can
     * lag the real minute by up to 20 s. onCreate writes the first values itself because this
     * Runnable's first run only comes 20 s after start.
     */
    Runnable setDateTime = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat spf = new SimpleDateFormat("EEEE, d MMMM yyyy");
                SimpleDateFormat spf1 = new SimpleDateFormat("HH:mm");
                showDate.setText(spf.format(calendar.getTime()));
                showTime.setText(spf1.format(calendar.getTime()));
                if (!destroying) {
                    new Handler().postDelayed(this, 20000);
                }
            } catch (Exception e) {
                Log.d("Marlo", "Exception in setTime");
            }
        }
    };
    /**
     * Connectivity gate for the network-driven panels: while no network is connected it retries
     * every 1.2 s, and on the first connected check it calls addAppsAndAdds once and stops. For
     * example, with the device offline until 3.5 s, checks run at 1.5 s, 2.7 s and 3.9 s, and the
     * panels load at 3.9 s.
     */
    Runnable changeMainScreen = new Runnable(){
        public void run() {
            if (destroying)
                return;
            boolean res = isConnectingToInternet(getApplication());
            if(res==false){
                new Handler().postDelayed(changeMainScreen, 1200);
            }
            if(res==true){
                addAppsAndAdds();
            }
        }

    };

    String appDomain;

    /**
     * Filled by loadApps with one placeholder ResolveInfo per home tile key.
     */
    private List<ResolveInfo> homeApps = new LinkedList<>();

    /**
     * Update APK address taken from the "file" field of the update response; read by the dialog's
     * Update button and again after an UPDATE_REQUEST_CODE grant.
     */
    String updateApkUrl = "";

    int getDomainErrorCount = 0;
    /**
     * Most recent CountDownRunner thread started after a coordinate lookup; that thread only hands
     * the weather request back to the UI thread.
     */
    Thread myThread;
    TextView cityTV;
    TextView weatherTV;
    TextView tempTV;
    ImageView iconIV;

    boolean isConnecting;
    private static boolean isDownloadingChannelList = false;
    /**
     * Set in onDestroy and checked by the Runnables before they repost, which ends the polling
     * loops.
     */
    boolean destroying = false;
    /** The one queue of this screen's requests, stopped when the screen is destroyed. */
    RequestQueue requestQueue;
    StringBuffer chNumber = new StringBuffer();
    /**
     * Created on first use by checkUsbKey or verifyCategory; it is static, so later Launcher
     * instances reuse the same database object.
     */
    static RestrictCategoryDB restrictDb;

    static String channelListType = "live";
    static final String newChannelsMessage = "This installation will create one category with and name online for you search online channels. All available channels you can see under category \"Online\"";

    /**
     * Binary size units for bytes2String: 1 KB is 1024 bytes, 1 MB is 1024 KB, and so on up to TB.
     */
    private static double SPACE_KB = 1024;
    private static double SPACE_MB = 1024 * SPACE_KB;
    private static double SPACE_GB = 1024 * SPACE_MB;
    private static double SPACE_TB = 1024 * SPACE_GB;

    /**
     * Device fields sent with the user-data POST; marketTime and marketDate are captured once in
     * onCreate, so they report when the screen was created, not when the request is sent.
     */
    String deviceInfo = "", marketTime="", marketDate="";
    TextView notifyMessage, messageTextOnly;
    TextView centiSign;

    /**
     * Applies the immersive flags to the decor view and also hides the platform ActionBar when one
     * exists. The system clears these flags when the user touches or swipes, which is why onCreate
     * installs a listener that calls this again.
     */
    public static void hideActionBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar

        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

    }

    /**
     * Returns the width stored in onCreate, or 0 before any Launcher has been created.
     */
    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Order matters here: the request queue is created before any request can be queued, the
     * version is read before deviceInfo and the update URL use it, and setContentView runs before
     * every findViewById.
     */
    @SuppressLint("ServiceCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestQueue = Volley.newRequestQueue(this);

        SharedPreferences preferences1 = getSharedPreferences("Preferences", MODE_PRIVATE);
        // The "once" preference gates a one-time cleanup. While it is not "good" (first run, or
        // after app data is cleared), every top-level entry of the files directory and the whole
        // cache are deleted, and the flag is then written so that later launches skip the cleanup.
        String once = preferences1.getString("once", "");

        if (!once.equals("good")) {

            File f = new File(getFilesDir().getAbsolutePath());
            if (f.exists()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (int i = 0 ; i < files.length ; ++i) {
                        files[i].delete();
                    }
                }
            }
            // Passes an empty string as the task's single argument, which it forwards to
            // StalkerProtocol.sendFavChannels during the first-run cleanup.
            new sendFavChannelsInfoTask().execute("");

            Launcher.deleteCache(Launcher.this);
            SharedPreferences preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("once", "good");
            // commit writes synchronously, so the flag is on disk before startup continues and a
            // crash later in onCreate does not repeat the cleanup.
            editor.commit();

        }
        // Registers this activity as the static instance before anything else can ask for it
        // through getInstance.
        setInstance(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(8);

        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        try {
            // Stores the app's versionName in Constants.softwareVersion for deviceInfo and the
            // update URL; if the package lookup fails, the field keeps whatever value it already
            // had.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Constants.softwareVersion = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }

        setContentView(R.layout.activity_newhome);

        // Set background back

        try {
            mainBack = (RelativeLayout)findViewById(R.id.main_relative_layout);
            // Glide decodes the background image asynchronously into a custom target; while it
            // loads, on failure, or if setup throws, the layout falls back to a solid
            // settings-background colour.
            Glide.with(this).load(R.drawable.back2).into(new CustomTarget<Drawable>() {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(Launcher.this, R.color.colorSettingBackground));
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                         mainBack.setBackground(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(Launcher.this, R.color.colorSettingBackground));
                }

                // Nothing is done when the load is cleared, so the last background that was set
                // stays on screen.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(Launcher.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        Log.d("Marlo", "oncreate");

        notifyMessage = (TextView) findViewById(R.id.coming_msg);

        messageTextOnly = (TextView) findViewById(R.id.message_text_only);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hideActionBar(Launcher.this);
        }
        // Get screen size.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Width and height come from the default display in pixels and are kept in the statics
        // read by getScreenWidth and getScreenHeight.
        displayHeight = wm.getDefaultDisplay().getHeight();
        displayWidth = wm.getDefaultDisplay().getWidth();


        try {
            // Takes the first address whether one or several are returned. macId keeps the raw
            // text shown on screen, while generateSerial receives a copy in which each ':' becomes
            // '%3A'. An empty array throws on macs[0], which the catch absorbs, leaving macId and
            // serialNumber empty.
            String[] macs = NetworkUtility.getMacAddresses(this);
            if (macs.length > 1) {
                serialNumber = StalkerProtocol.generateSerial(macs[0].replace(":", "%3A"));
                macId = macs[0];
            } else {
                macId = macs[0];
                macs[0] = macs[0].replace(":", "%3A");
                serialNumber = StalkerProtocol.generateSerial(macs[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // Builds version_sdk_vod_model. For example, version "1.2" on SDK 25 with model "X1"
            // gives "1.2_25_vod_X1".
            deviceInfo = Constants.softwareVersion + "_" + Build.VERSION.SDK_INT + "_vod_" + Build.MODEL;
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            Calendar calendar = Calendar.getInstance();
            // These patterns add spaces and zero padding ("HH : mm", "dd - MM - yyyy") and differ
            // from the on-screen clock formats; they are used only for the values sent to the
            // server.
            SimpleDateFormat spf1 = new SimpleDateFormat("HH : mm");
            SimpleDateFormat spf2 = new SimpleDateFormat("dd - MM - yyyy");
            marketTime = spf1.format(calendar.getTime());
            marketDate = spf2.format(calendar.getTime());
        } catch(Exception e){
            e.printStackTrace();
        }

        tvLayout = (LinearLayout)findViewById(R.id.tv_layout);
        movieLayout = (LinearLayout)findViewById(R.id.movie_layout);
        tvSerLayout  = (LinearLayout)findViewById(R.id.tvser_layout);
        vodStuLayout = (LinearLayout)findViewById(R.id.vodstu_layout);
        radioLayout = (LinearLayout)findViewById(R.id.radio_layout);
        youLayout = (LinearLayout)findViewById(R.id.you_layout);
        appsLayout = (LinearLayout)findViewById(R.id.apps_layout);
        settingLayout = (LinearLayout)findViewById(R.id.sett_layout);
        catchLayout = (LinearLayout)findViewById(R.id.catch_layout);


        tvLayout.setOnClickListener(this);
        movieLayout.setOnClickListener(this);
        tvSerLayout.setOnClickListener(this);
        vodStuLayout.setOnClickListener(this);
        radioLayout.setOnClickListener(this);
        youLayout.setOnClickListener(this);
        appsLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        catchLayout.setOnClickListener(this);

        // Makes D-pad focus wrap around the tile row: left from the first tile jumps to settings,
        // and right from settings jumps back to the first tile.
        tvLayout.setNextFocusLeftId(R.id.sett_layout);
        settingLayout.setNextFocusRightId(R.id.tv_layout);

        destroying = false;
        // Resets the shared flag every time the home screen is created.
        Constants.checkServerAdded = false;
        showTime = (TextView) findViewById(R.id.time);
        showDate = (TextView) findViewById(R.id.date);
        iconIV = (ImageView) findViewById(R.id.weather_icon);
        tempTV = (TextView) findViewById(R.id.weather_temp);
        cityTV = (TextView) findViewById(R.id.city);
        weatherTV = (TextView) findViewById(R.id.weather_con);

        centiSign = (TextView) findViewById(R.id.centi_sign);
        addLargeImageView = (ImageView) findViewById(R.id.addsimage);
        userId = (TextView) findViewById(R.id.dev_id);
        // Shows the raw MAC text, or an empty string if the address lookup failed.
        userId.setText(macId);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat spf = new SimpleDateFormat("EEEE, d MMMM yyyy");
        SimpleDateFormat spf1 = new SimpleDateFormat("HH:mm");
        // Fills the clock right away, because setDateTime first runs 20 s later.
        showDate.setText(spf.format(calendar.getTime()));
        showTime.setText(spf1.format(calendar.getTime()));


        loadApps();

        // Startup schedule: account info is fetched at once, the connectivity gate runs at 1.5 s,
        // the message poll at 8 s and the clock refresh at 20 s. The Handlers are created on the
        // main thread, so every Runnable runs there.
        new getAccountInfoTask().execute();
        new Handler().postDelayed(changeMainScreen, 1500);
        new Handler().postDelayed(watchDog, 8000);
        new Handler().postDelayed(setDateTime, 20000);

        // The server database singleton must be created with a context before getInstance can
        // return it.
        ServerDatabase.createInstance(Launcher.this);
        ServerDatabase serverDatabase = ServerDatabase.getInstance();
        serverDatabase.getServers();

        // Whenever the status or navigation bar becomes visible, immersive mode is applied again
        // after 2 s, so the user can briefly use the bars before they hide.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener () {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

                // Re-hide the system bars shortly after either of them comes back.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                hideActionBar(Launcher.this);
                            }
                        }
                    }, 2000);
                }
            }
        });


    }

    /**
     * Clears the expiry and device-message text when the screen loses focus; the text only comes
     * back when getAccountInfoTask or a later message poll writes it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (notifyMessage != null && messageTextOnly != null) {
                notifyMessage.setText("");
                messageTextOnly.setText("");
            }
        }catch (Exception e){
        }
    }

    /**
     * Connectivity is checked once per click. The channel, movie, series, radio and catch-up tiles
     * need a connected network and show a toast otherwise; the apps, settings and external-app
     * tiles ignore the check. onActivityResult ignores the request codes used here and only
     * re-hides the system bars.
     */
    @Override
    public void onClick(View view){

        int id = view.getId();

        Boolean res = isConnectingToInternet(getApplication());

        switch (id){
            case R.id.tv_layout: if (res){
                                     loadChannels();
                                 }
                                 else{
                                     Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
                                 }
                                 break;

            case R.id.movie_layout: if (res){
                                        loadMovies();
                                    }
                                    else{
                                        Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
                                    }
                                    break;

            case R.id.tvser_layout: if (res){
                loadSeries();
            }
            else{
                Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
            }
                break;

            // The package name is matched by prefix against the launchable activities; the URL is
            // used only if the app is not already installed.
            case R.id.vodstu_layout: installVodStudioApp("com.rallerel.coolvod", Constants.vodStudioApkUrl);
                                     break;

            case R.id.radio_layout: if (res){
                                        loadRadio();
                                    }
                                    else{
                                        Toast.makeText(this, "Make Sure That You Are Connected To Network. Then Try Again", Toast.LENGTH_LONG).show();
                                    }
                                    break;

            case R.id.apps_layout: startActivityForResult(new Intent(Launcher.this, AppInstallListNewActivity.class), 0);
                                   break;

            // Same flow as the vodstudio tile, but a permission request made here uses
            // YOUTUBE_REQUEST_CODE, so the resumed download fetches Constants.youtubeApkUrl.
            case R.id.you_layout: installExternalApp("com.google.android.youtube", Constants.youtubeApkUrl);
                                  break;

            case R.id.sett_layout: startActivityForResult(new Intent(Launcher.this, SettingActivity.class), 0);
                                   break;

            case R.id.catch_layout:if (res){
                                        startActivity(new Intent(Launcher.this, CatchUpTvActivity.class));
                                   }
                                   else{
                                        Toast.makeText(this, "Make Sure That Your Device Is Properly Connected With Network", Toast.LENGTH_LONG).show();
                                   }
                                   break;

        }

    }

    /**
     * Finds an installed launchable activity whose package starts with packageName and starts it.
     * If none is found, it downloads apkUrl when the storage permission is held, or asks for it
     * under VODSTU_REQUEST_CODE. After a grant, onRequestPermissionsResult downloads
     * Constants.vodStudioApkUrl, not the apkUrl argument.
     */
    public void installVodStudioApp(String packageName, String apkUrl){
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        ResolveInfo info = findApp(pkgAppsList, packageName);
        if (info != null) {
            Log.d("Marlo", "app package name is: " + info.toString());

            startActivityForResult(getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName),0);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(Launcher.this);
                    frontinstall.execute(apkUrl);
                } else {
                    requestVodStuPerms();
                }
            } catch ( Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Opens the radio screen with request code 1100; onActivityResult does not branch on that
     * code.
     */
    private void loadRadio() {

        Intent intent = new Intent(Launcher.this,RadioPlayerActivity.class);
        startActivityForResult(intent, 1100);

    }

    /**
     * Recursively deletes the app cache directory, the directory itself included; any exception is
     * swallowed, so callers get no result.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {}
    }

    /**
     * Depth-first delete: children go first, and the first child that fails to delete stops the
     * walk and returns false, leaving the rest in place. A plain file is deleted directly, and
     * null or a missing path returns false. For example, a directory holding files a and b deletes
     * a, then b, then itself, and returns true.
     */
    public static boolean deleteDir(java.io.File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Same lookup-or-download flow as installVodStudioApp, differing only in the request code used
     * when the permission is missing.
     */
    public void installExternalApp(String packageName, String apkUrl){
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);
        ResolveInfo info = findApp(pkgAppsList, packageName);
        if (info != null) {
            Log.d("Marlo", "app package name is: " + info.toString());

            startActivityForResult(getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName),0);
        } else {
            try {
                if (hasPermissions()) {
                    frontinstall = new frontInstallApplication(Launcher.this);
                    frontinstall.execute(apkUrl);
                } else {
                    requestYoutubePerms();
                }
            } catch ( Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The four request methods differ only in request code. Below API 23 they request nothing,
     * because permissions there are granted at install time.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestUpdatePerms() {
        String[] permissions = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, UPDATE_REQUEST_CODE);
        }
    }

    /**
     * Request code APPS_REQUEST_CODE is not handled in onRequestPermissionsResult, so a grant made
     * here starts no download.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestAppsPerms() {
        String[] permissions = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, APPS_REQUEST_CODE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestYoutubePerms() {
        String[] permissions = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, YOUTUBE_REQUEST_CODE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestVodStuPerms() {
        String[] permissions = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, VODSTU_REQUEST_CODE);
        }
    }

    /**
     * Returns false at the first permission not granted and true when every listed one is held;
     * the list holds only write access to external storage.
     */
    private boolean hasPermissions() {
        int res = 0;

        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        for (String perms : permissions){
            res = checkCallingOrSelfPermission(perms);
            if (!(res == PackageManager.PERMISSION_GRANTED)){
                return false;
            }
        }
        return true;
    }

    /**
     * The update-offer dialog; it is dismissed before the update download starts, whether the
     * permission was already held or granted later.
     */
    AlertDialog alertDialog;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults){
        // Only grantResults[0] is checked, because each request asks for a single permission. On
        // denial, the toast appears only when shouldShowRequestPermissionRationale is true, that
        // is, after a plain denial; after a "don't ask again" denial nothing is shown.
        if (requestCode == UPDATE_REQUEST_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                frontinstall = new frontInstallApplication(Launcher.this);
                frontinstall.execute(updateApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        if (requestCode == VODSTU_REQUEST_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                frontinstall = new frontInstallApplication(Launcher.this);
                frontinstall.execute(Constants.vodStudioApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        if (requestCode == YOUTUBE_REQUEST_CODE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                frontinstall = new frontInstallApplication(Launcher.this);
                frontinstall.execute(Constants.youtubeApkUrl);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Picks the largest unit the size reaches and keeps at most two fraction digits. For example,
     * 1536 gives 1536/1024 = 1.5, "1.5 KB", and 5,242,880 gives "5 MB". DecimalFormat uses the
     * default locale, so 1023 may print with a grouping separator, as in "1,023 Byte(s)". Negative
     * sizes fall into the byte branch.
     */
    public static String bytes2String(long sizeInBytes) {

        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);

        try {
            if( sizeInBytes < SPACE_KB ) {
                return nf.format(sizeInBytes) + " Byte(s)";
            } else if( sizeInBytes < SPACE_MB ) {
                return nf.format(sizeInBytes/SPACE_KB) + " KB";
            } else if( sizeInBytes < SPACE_GB ) {
                return nf.format(sizeInBytes/SPACE_MB) + " MB";
            } else if( sizeInBytes < SPACE_TB ) {
                return nf.format(sizeInBytes/SPACE_GB) + " GB";
            } else {
                return nf.format(sizeInBytes/SPACE_TB) + " TB";
            }
        } catch (Exception e) {
            return sizeInBytes +  " Byte(s)";
        }
    }

    private void getMainScreenInfoVolley(String url){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    Picasso.with(Launcher.this).load("http://" + response.getString("image_ad")).fit().into(addLargeImageView);
                    TextView scrollInfoText = (TextView)findViewById(R.id.scrollInfoTxt);
                    scrollInfoText.setSelected(true);
                    TextView emailText = (TextView)findViewById(R.id.email_con);
                    TextView phoneText = (TextView)findViewById(R.id.phone_con);
                    scrollInfoText.setText(response.getString("info"));
                    emailText.setText(response.getString("email"));
                    phoneText.setText(response.getString("phone"));

                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    public static void setInstance(Launcher launcher) {
        instance = launcher;
    }

    public static Launcher getInstance() {
        return instance;
    }

    public static String getChannelListType() {
        return channelListType;
    }

    /**
     * Queues four independent requests: screen info, public IP, update check and the user-data
     * POST. They share requestQueue, so their responses can arrive in any order.
     */
    public void addAppsAndAdds() {
        try {
            getMainScreenInfoVolley(Constants.notifyInfoUrl);
            fetchPublicIpFromSourceOneVolley(Constants.fetchPublicIpFromFirstSource);
            fetchUpdateInfo(Constants.updateURL + Constants.softwareVersion);
            try {
                paramHash = new HashMap<>();
                paramHash.put("macid", macId);
                paramHash.put("date", marketDate);
                paramHash.put("time", marketTime);
                paramHash.put("deviceinfo", deviceInfo);
                sendUserDataVolley();

            } catch (Exception e){
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends paramHash as POST form fields to Constants.sendUserInfo; getParams copies the map, or
     * returns null, meaning no body, if it was never built. The response content is ignored.
     */
    private void sendUserDataVolley(){

        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.sendUserInfo,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("mylog", "Final Response: ");
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("mylog", "Volley error : " + error.toString());
                    }

                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                if(paramHash == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<String, String>();

                for(String key : paramHash.keySet()) {
                    params.put(key, paramHash.get(key));
                }
                return params;
            }
        };

        requestQueue.add(postRequest);
    }

    /**
     * The update URL is updateURL followed by the current version. A trimmed body of exactly "[]"
     * means no update; any other body must be a JSON object with a "file" URL, or the parse throws
     * and no dialog appears. Update downloads at once if the permission is held, and otherwise
     * requests it under UPDATE_REQUEST_CODE so the result handler can finish the job.
     */
    private void fetchUpdateInfo(String url){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.trim().equals("[]")){
                    try {
                        JSONObject object = new JSONObject(response);
                        updateApkUrl = object.getString("file");

                        AlertDialog.Builder builder;
                        // From API 23 the dialog uses the app's own alert style; older versions
                        // get the default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            builder = new AlertDialog.Builder(Launcher.this, R.style.MyAlertDialogStyle);
                        } else {
                            builder = new AlertDialog.Builder(Launcher.this);
                        }
                        builder.setMessage("Update is available to download. Download the latest version you will get the " +
                                "latest features, improvements and bug fixes.\n"
                        ).setCancelable(true).setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (hasPermissions()){
                                    if (alertDialog != null && alertDialog.isShowing()) {
                                        alertDialog.dismiss();
                                    }
                                    frontinstall = new frontInstallApplication(Launcher.this);
                                    frontinstall.execute(updateApkUrl);
                                } else {
                                    requestUpdatePerms();
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (alertDialog != null && alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                            }
                        });

                        alertDialog = builder.create();
                        // show is guarded because the response can arrive after the activity's
                        // window is gone, and showing a dialog then throws.
                        try {
                            if (alertDialog != null){
                                alertDialog.show();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Looks up the public IP from the first source and, on any Volley error, from the second. The
     * trimmed body is appended to fetchLogLatUrl, so a body of "x\n" becomes a URL ending in "x".
     * If both sources fail, the chain stops and no weather is requested.
     */
    private void fetchPublicIpFromSourceOneVolley(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            fetchLogLatVolley(Constants.fetchLogLatUrl + response.trim());
                        } catch (Exception e) {
                            Log.d("Marlo", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                fetchPublicIpFromSourceTwoVolley(Constants.fetchPublicIpFromSecondSource);
            }
        });
        requestQueue.add(stringRequest);
    }

    private void fetchPublicIpFromSourceTwoVolley(String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            fetchLogLatVolley(Constants.fetchLogLatUrl + response.trim());
                        } catch (Exception e) {
                            Log.d("Marlo", "Exception in onPublicIpPostConcluded " + e.getLocalizedMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Stores the "lat" and "lon" strings in Constants, where displayWeather reads them, and then
     * starts a CountDownRunner thread that passes the work back to the UI thread.
     */
    private void fetchLogLatVolley(final String logLatUrl) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, logLatUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Constants.latitude = response.getString("lat");
                    Constants.longitude = response.getString("lon");
                    CountDownRunner countDownRunner = new CountDownRunner();
                    myThread = new Thread(countDownRunner);
                    myThread.start();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d(TAG, "onErrorResponse: fetchLogLatVolley");
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Body of the short-lived thread started after a coordinate lookup; it only calls doWork and
     * logs any exception.
     */
    class CountDownRunner implements Runnable{
        public void run(){
            try
            {
                doWork();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts displayWeather onto the UI thread, because it is called from the CountDownRunner
     * thread.
     */
    public void doWork(){

        runOnUiThread(new Runnable() {
            public void run(){
                try{
                    displayWeather(Launcher.this);
                } catch(Exception e){
                    Log.d("Marlo", "Exception in dowork" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * From API 23 it always uses the IP-based coordinates in Constants. Below that, with GPS on,
     * it first tries the device location: a fix uses those coordinates and returns, a null fix
     * falls through to the IP coordinates, and an exception returns with no request. With GPS off,
     * the IP coordinates are used. The URL is weatherURL plus "lat=..&lon=..&APPID=..".
     */
    public void displayWeather(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                String lat = Constants.latitude;
                String lon = Constants.longitude;
                String url = (Constants.weatherURL + "lat=" + lat + "&lon=" + lon + "&APPID=" + Constants.APPID);

                Log.d(TAG, "displayWeather: ");

                WeatherTask weather = new WeatherTask();
                weather.setListener(Launcher.this);
                weather.execute(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (displayGpsStatus()) {
                Log.d("Marlo", "in if of display weather");
                try {

                    appLocationService = new AppLocationService(context);
                    Location nwLocation = appLocationService.getLocation();

                    if (nwLocation != null) {
                        double latitude = nwLocation.getLatitude();
                        double longitude = nwLocation.getLongitude();

                        // String.valueOf prints the full double, so 12.5 becomes "12.5"; trim
                        // leaves such text unchanged.
                        String lat = String.valueOf(latitude).trim();
                        String lon = String.valueOf(longitude).trim();
                        String url = (Constants.weatherURL + "lat=" + lat + "&lon=" + lon + "&APPID=" + Constants.APPID);
                        WeatherTask weather = new WeatherTask();
                        weather.setListener(Launcher.this);
                        weather.execute(url);
                        return;
                    }
                    Log.d("Marlo", "in inner else of display weather");

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Marlo", "Exception in display weather in if");
                    return;
                }
                // No device location: fall back to the IP-based coordinates.
                try {
                    String lat = Constants.latitude;
                    String lon = Constants.longitude;
                    String url = (Constants.weatherURL + "lat=" + lat + "&lon=" + lon + "&APPID=" + Constants.APPID);

                    WeatherTask weather = new WeatherTask();
                    weather.setListener(Launcher.this);
                    weather.execute(url);
                } catch (Exception e1) {

                }
            } else {
                Log.d("Marlo", "in else of display weather");
                try {
                    String lat = Constants.latitude;
                    String lon = Constants.longitude;
                    String url = (Constants.weatherURL + "lat=" + lat + "&lon=" + lon + "&APPID=" + Constants.APPID);
                    WeatherTask weather = new WeatherTask();
                    weather.setListener(Launcher.this);
                    weather.execute(url);
                } catch (Exception e) {
                    Log.d("Marlo", "Exception in display weather in else");
                }
            }
        }
    }

    /**
     * Start callbacks from the two listener interfaces; nothing is prepared before a task runs.
     */
    @Override
    public void onPreExecuteConcluded(){

    }

    /**
     * Caches the raw result in Constants.weatherObj and updates the views on the UI thread; a null
     * result leaves the previous weather on screen.
     */
    @Override
    public void onPostExecuteConcluded(String result){
        if (result != null){
            Constants.weatherObj = result;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateWeatherResult(result);
                }
            });

        }

    }

    @Override
    public void onBeforeConcluded() {

    }

    /**
     * Nothing is done with this callback's string.
     */
    @Override
    public void onAfterConcluded(String s) {

    }

    /**
     * Expects a JSON object with location, current_temp, weather and imageCode, each a JSON
     * string; a number would fail the String cast and skip the remaining fields. The icon is the
     * drawable named "a" plus imageCode, so "01" looks up a01, and an id of 0, meaning no such
     * drawable, leaves the old icon.
     */
    public void updateWeatherResult(String res){
        try{
            Log.d("Marlo", "in update weather " + res);
            JSONObject obj = new JSONObject(res);
            if(!obj.isNull("location")){
                Log.d("Marlo", "in update weather end " + obj.get("location"));
                centiSign.setText("°C");
                tempTV.setText((String)obj.get("current_temp"));
                cityTV.setText((String)obj.get("location"));
                weatherTV.setText("Feels\nLike\n"+(String)obj.get("weather"));
                Resources resources = this.getBaseContext().getResources();
                int id = getResources().getIdentifier("a"+(String)obj.get("imageCode"), "drawable", getPackageName());
                if(id!=0){
                    final Drawable drawable = resources.getDrawable(id);
                    iconIV.setImageDrawable(drawable);
                }
            }

        } catch(Exception e){
            e.printStackTrace();
            Log.d("Marlo", "exception in update weather " + e.getLocalizedMessage());

        }
    }

    /**
     * Returns the first entry, in list order, whose package name starts with pkgName, so "p.q"
     * also matches "p.q.extra"; returns null when none match.
     */
    private ResolveInfo findApp(List<ResolveInfo> apps, String pkgName){
        ResolveInfo info;
        for (int i = 0; i < apps.size(); i++){
            info = apps.get(i);
            if (info.activityInfo.packageName.startsWith(pkgName))
                return info;
        }
        return null;
    }

    /**
     * Same prefix match as findApp: returns the first package starting with pkgName, or null.
     */
    private ResolveInfo findThirdPartyApp(List<ResolveInfo> apps, String pkgName){
        ResolveInfo info;
        for (int i = 0; i < apps.size(); i++){
            info = apps.get(i);
            if (info.activityInfo.packageName.startsWith(pkgName))
                return info;
        }
        return null;
    }

    // Placeholder entries for the home screen tiles.
    private void loadApps(){
        // Clearing first keeps repeated calls from duplicating entries; each placeholder has only
        // an ActivityInfo whose packageName holds the tile key.
        homeApps.clear();
        String[] homeItems = {"live", "vod", "tvseries", "vodstudio", "radio", "youtubetv", "apps", "settings"};
        for (String item : homeItems){
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = item;
            homeApps.add(info);
        }
    }

    /**
     * Opens the movie screen with request code 0.
     */
    void loadMovies(){
        Intent intent = new Intent(Launcher.this, MoviesActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the series screen with request code 0.
     */
    void loadSeries(){
        Intent intent = new Intent(Launcher.this, TvSeriesActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Reads the "tvstyleis" preference, default "p2pstyle". Both known styles open the same
     * channel list with an empty "lastPlay" extra; any other stored value opens nothing.
     */
    void loadChannels(){
        String streamLayout = getSharedPreferences("Preferences", MODE_PRIVATE).getString("tvstyleis", "p2pstyle");
        if (streamLayout.equals("p2pstyle")){
            Intent intent = new Intent(Launcher.this, MobileChannelListActivity.class);
            intent.putExtra("lastPlay", "");
            startActivityForResult(intent, 0);
        }

        if (streamLayout.equals("gridstyle")){
            Intent intent = new Intent(Launcher.this, MobileChannelListActivity.class);
            intent.putExtra("lastPlay", "");
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when the manager or the
     * network list is null or none is connected.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static public void changeNetworkImage(String id){
    }

    /**
     * Fits columns of 215 scaled pixels with 10 scaled pixels of spacing, caps the count at
     * numberOfColumns and centres the grid by splitting the leftover width into equal side
     * padding. For example, at scaledDensity 1, a width of 1280 and zero selector padding, numCols
     * = floor(1290/225) = 5; capped at 4, gridWidth = 4*215 + 3*10 = 890, so the padding is 195 on
     * each side.
     */
    public void gridIconsCenter(GridView gridView, int numberOfColumns){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int horizontalSpacing, columnWidth, padding;
        Rect pad = new Rect();
        gridView.getSelector().getPadding(pad);
        int paddingSize = pad.left + pad.right;
        columnWidth = (int) Math.floor(215 * displayMetrics.scaledDensity);
        horizontalSpacing = (int) Math.floor(10 * displayMetrics.scaledDensity);
        int numCols = (int) Math.floor((1.0F * (displayMetrics.widthPixels - paddingSize + horizontalSpacing)) / (columnWidth + horizontalSpacing));
        // set padding equal on both sides
        int gridWidth = 0;
        if (numCols > numberOfColumns) {
            gridWidth = (numberOfColumns * columnWidth) + ((numberOfColumns - 1) * horizontalSpacing) + paddingSize;
        } else {
            gridWidth = (numCols * columnWidth) + ((numCols - 1) * horizontalSpacing) + paddingSize;
        }
        int extraWidth = displayMetrics.widthPixels - gridWidth;
        int verticalSpacing = horizontalSpacing;
        gridView.setColumnWidth(columnWidth);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setPadding(extraWidth / 2, horizontalSpacing, extraWidth / 2, horizontalSpacing);
    }

    /**
     * Forwards params[0] to StalkerProtocol.sendFavChannels with the mac, host and auth values
     * from StalkerThread; failures are only logged and the result is always "".
     */
    public class sendFavChannelsInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                StalkerProtocol.sendFavChannels(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Ignores its parameters and sends Constants.deviceEventId with the current StalkerThread
     * credentials; errors are only logged.
     */
    public class sendConfirmationInfoTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.sendWatchDogInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), Constants.deviceEventId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * doInBackground always returns "", so the null check in onPostExecute always passes. A status
     * of "0" or empty means there is nothing to show. Any other value sends a confirmation and
     * shows Constants.deviceMessage, so every 60 s poll that sees a non-zero status sends another
     * confirmation.
     */
    public class getWatchDogInfoTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                StalkerProtocol.getWatchDogInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            if (s != null) {
                if (Constants.deviceMessageStatus.equals("0") || Constants.deviceMessageStatus.isEmpty()) {

                } else {
                    Log.d(TAG, "onPause: send confirmation");
                    new sendConfirmationInfoTask().execute();
                    Log.d(TAG, "onPostExecute: inside showing message ");
                    notifyMessage.setText(Constants.deviceMessage);
                    messageTextOnly.setText("Message: ");
                }
            }
        }
    }


    /**
     * Checks the account expiry after the account request. "unlimited" in any letter case, or an
     * empty value, skips the check; otherwise the days from today to the expiry date are computed,
     * and 5 or fewer, zero and negative included, show a warning. For example, 3 days gives
     * "...expire in 3 days." followed directly by the dealer message, with no space between.
     */
    public class getAccountInfoTask extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {

            try{
                StalkerProtocol.getAccountInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
            } catch (Exception e){
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s){

            if (s != null) {
                Log.d("Launcher", "doInBackground: " + Constants.deviceExpiryDate);
                if (!Constants.deviceExpiryDate.equalsIgnoreCase("unlimited") && !Constants.deviceExpiryDate.isEmpty()){
                    Utils utils = new Utils();

                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat spf = new SimpleDateFormat(DATE_FORMAT);
                    String todayString = spf.format(calendar.getTime());

                    String expiryDateString = utils.getExpiryDate(Constants.deviceExpiryDate);

                    System.out.println(expiryDateString);
                    Log.d("Launcher", "onPostExecute: " + todayString + " " + expiryDateString);
                    long days = utils.getDaysBetweenDates(todayString, expiryDateString);
                    Log.d("Launcher", "doInBackground: " + days);
                    if (days <= 5){
                        notifyMessage.setText("Your package is going to expire in " + days + " days." + Constants.contactDealerMessage);
                        messageTextOnly.setText("Message: ");
                    }
                }
            }
        }

    }

    /**
     * Downloads an APK into internal storage under a horizontal 0 to 100 progress dialog and then
     * hands the file to the system installer. The dialog cannot be cancelled by back or outside
     * touch; its dismiss listener cancels the task held in frontinstall.
     */
    class frontInstallApplication extends AsyncTask<String, String, String> {

        Context icont;
        ProgressDialog dialog;

        public frontInstallApplication(Context icontext){
            this.icont = icontext;
        }

        @Override
        protected void onPreExecute(){
            dialog = new ProgressDialog(icont);
            dialog.setMessage("Downloading..");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    if (frontinstall != null){
                        frontinstall.cancel(true);
                    }
                    Log.d("Launcher", "onDismiss: called.");
                }
            });
            try {
                dialog.show();
            } catch (Exception e){
            }
            super.onPreExecute();

        }

        /**
         * Returns "shut" when the server gives no content length (-1), the download directory path
         * on completion or cancellation, and null on any exception. Progress is total*100/filesize
         * in long arithmetic; for example, filesize 2048 after the first 1024-byte read publishes
         * "50".
         */
        @Override
        protected String doInBackground(String... f_url) {
            HttpURLConnection c = null;
            try{
                URL url = new URL(f_url[0]);

                c = (HttpURLConnection)url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                filesize = c.getContentLength();
                if(filesize==-1){
                    return "shut";
                }

                // The app's own folder, where no other app can replace the APK before it is installed.
                String PATH = getFilesDir()+"/download/";
                File file = new File(PATH);
                // Any earlier app.apk is deleted first, so each download starts from an empty
                // file.
                file.mkdirs();
                File outputFile = new File(file, "app.apk");
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                // try-with-resources closes both streams before the installer is launched, so all
                // written bytes are on disk when the installer reads the file.
                try (FileOutputStream fos = new FileOutputStream(outputFile); InputStream is = c.getInputStream()) {
                    long total = 0;
                    downloadedsize = 0;

                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    while ((len1 = is.read(buffer)) != -1) {
                        if (isCancelled()){
                            break;
                        }
                        total = total + len1;
                        downloadedsize+=len1;
                        String total1 = ""+(int)(total*100/filesize);
                        publishProgress(total1);
                        fos.write(buffer, 0, len1);
                    }
                }
                if(isCancelled()==false){
                    // From API 24 a content URI from the FileProvider with a read grant is
                    // required; the authority string must match the provider declared for the app.
                    // Older versions pass a file URI instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File outputFile1 = new File(PATH + "app.apk");
                        Uri apkUri = FileProvider.getUriForFile(Launcher.this, "com.rallerel.lilootv.provider", outputFile1);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    }else {
                        // The installer reads the file itself, so it may read, not write, it.
                        file.setExecutable(true, false);
                        outputFile.setReadable(true, false);
                        Uri uri = Uri.fromFile(new File(PATH, "app.apk"));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                return PATH;
            }catch (Exception e){
            } finally {
                if (c != null)
                    c.disconnect();
            }

            return null;
        }

        /**
         * Once cancel has been requested, AsyncTask calls this instead of onPostExecute, so this
         * is where the dialog is closed on cancellation.
         */
        @Override
        protected void onCancelled(){
            super.onCancelled();
            try{

                if(dialog!=null) {
                    if (dialog.isShowing() == true) {
                        dialog.dismiss();

                    }
                }
            }catch (Exception e){
                Log.d("Marlo", "exception in oncancelled of asynk " + e.getLocalizedMessage());
            }

        }

        /**
         * Labels the dialog with received/total sizes and moves the bar. For example, 1024 of 2048
         * bytes shows "1 KB/2 KB" at 50.
         */
        protected void onProgressUpdate(String... progress) {


            dialog.setProgressNumberFormat(bytes2String(downloadedsize)+ "/"+bytes2String(filesize));
            dialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * A null, empty or "null" result, or "shut", shows the same failure toast; a path result
         * shows nothing, because the installer was already started in the background step.
         */
        @Override
        protected void onPostExecute(String file_url){
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e){
                Log.d("Marlo", "Exception in on post execute . " + e.getLocalizedMessage());
            }

            if(file_url==null || file_url.equalsIgnoreCase("null") || file_url.isEmpty()){
                Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
            }
            else{
                if(file_url!=null){
                    if(file_url.equals("shut")){

                        Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    /**
     * Returning true consumes back and home whenever they reach this activity, so back cannot
     * leave the launcher; power is logged and then handled by default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                return true;
            }

            case KeyEvent.KEYCODE_HOME:
            {
                return true;
            }
            case KeyEvent.KEYCODE_POWER:{
                Log.d("Launcher", "============ POWER button pressed ===========");
                break;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes key-up events to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stores the text in the static blockedMessage field.
     */
    public static void setBlockedMessage(String message) {
        blockedMessage = message;
    }

    /**
     * Stores the text in the static infoMessage field.
     */
    public static void setInfoMessage(String message){infoMessage = message;}

    /**
     * Stores the text in the static errorMessage field.
     */
    public static void setErrorMessage(String errorMsg) {errorMessage = errorMsg;}

    /**
     * Reads a compressed file from a fixed USB path. It drops leading whitespace bytes (once the
     * first other byte is seen, every later byte is kept), inflates the rest as zlib data and
     * parses JSON with "category" and "key". When the category is not yet stored, a dialog offers
     * to add it with its key. The method returns true only in that case, and false when the
     * category exists, the file is missing or any step fails.
     */
    private boolean checkUsbKey(String unmounted) {

        if (restrictDb == null) {
            restrictDb = new RestrictCategoryDB(this);
        }

        try {
             File file = new File("/mnt/usb_storage/USB_DISK0/udisk0/MixOnlineChannels.gz");
             if (file.exists()) {

                 String line = "";
                 FileInputStream fis = null;
                 ByteArrayOutputStream bos = null;
                 InflaterInputStream infl = null;
                 boolean ok = false;
                 fis = new FileInputStream(file);
                 bos = new ByteArrayOutputStream(4000);

                 // Skip leading whitespace before the compressed payload.
                 int ch;
                 while ((ch = fis.read()) != -1) {
                     if (ok || (ch != '\n' && ch != '\r' && ch != ' ' && ch != '\t')) {
                         ok = true;
                         bos.write(ch);
                     }
                 }
                 bos.close();
                 infl = new InflaterInputStream(new ByteArrayInputStream(bos.toByteArray()));
                 bos = new ByteArrayOutputStream(4000);
                 while ((ch = infl.read()) != -1) {
                     bos.write(ch);
                 }
                 bos.close();
                 line = bos.toString();

                 JSONObject json = new JSONObject(line);
                 String category = json.getString("category");
                 final String key = json.getString("key");
                 boolean categoryExist = restrictDb.checkCategory(category);
                 try {
                     if (!categoryExist) {
                         new AlertDialog.Builder(this)
                                 .setTitle("New Channels")
                                 .setMessage(newChannelsMessage)
                                 .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialogInterface, int i) {
                                         restrictDb.addCategory(category, key);
                                     }
                                 }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialogInterface, int i) {

                                     }
                                 }).show();
                     }
                     infl.close();
                     fis.close();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                 return !categoryExist;
             }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the restriction database on first use and delegates the category and key check to
     * it.
     */
    public boolean verifyCategory(String cat, String key) {

        if (restrictDb == null) {
            restrictDb = new RestrictCategoryDB(this);
        }

        return restrictDb.verifyCategory(cat, key);
    }

    /**
     * Reports whether the GPS provider is enabled in system settings; displayWeather uses it below
     * API 23 to decide whether to try the device location.
     */
    public Boolean displayGpsStatus() {
        ContentResolver contentResolver = getBaseContext()
                .getContentResolver();
        boolean gpsStatus = Settings.Secure.isLocationProviderEnabled(
                contentResolver, LocationManager.GPS_PROVIDER);
        if (gpsStatus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets destroying so the three Runnables stop reposting, and stops the request queue's
     * dispatchers so queued Volley requests are not sent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroying = true;
        requestQueue.stop();
        Log.d("Marlo", "in ondestory of home");

    }

    /**
     * Records the connecting state and clears isConnectRead.
     */
    public void setConnecting(boolean val) {
        isConnecting = val;
        isConnectRead = false;
    }

    /**
     * Ignores request code, result and data, and only re-applies immersive mode, because the
     * returning screen may have shown the system bars.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hideActionBar(Launcher.this);
        }
    }

    /**
     * Starts true and is cleared by setConnecting.
     */
    boolean isConnectRead = true;

}
