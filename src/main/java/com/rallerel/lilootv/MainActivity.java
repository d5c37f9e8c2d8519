/*
 * Startup screen that waits for a network, has the user pick one of two portals once, and then
 * runs a portal login before handing over to the launcher. onCreate posts two runnables on the
 * main thread: changeMainScreen loads contact text and settles the portal, while timer polls once
 * a second. They cooperate only through plain fields: setAndLoadServer raises neverConnected,
 * timer turns that into a WebViewActivity login through onConnecting, and setConnecting marks a
 * result as unread so timer handles it once. A failed login is retried automatically three times
 * before an error dialog appears; a successful one starts Launcher and finishes this screen.
 */
package com.rallerel.lilootv;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ServerConnectListener, StalkerThreadListener {

    /**
     * Preferences file holding both the saved portal name under PORTAL_PREF_NAME_IS and the
     * first-run tvstyleis entry.
     */
    public static final String PORTAL_PREF = "Preferences";
    /**
     * Preferences file whose BOOT_PREF_NAME entry reads "good" once onCreate has written the
     * first-run defaults.
     */
    private static final String BOOT_PREF = "bootpref";
    private static final String BOOT_PREF_NAME = "bootstring";
    public static final String PORTAL_PREF_NAME_IS = "portalis";
    private static final String TAG = "MainActivity";
    /**
     * First MAC address and the serial derived from it in onCreate; both stay empty if no address
     * could be read.
     */
    String macId = "", serialNumber = "";
    /**
     * retryCount counts automatic login retries; retryAgain turns true when the count reaches 3,
     * after which the next failure shows the error dialog instead of retrying.
     */
    boolean retryAgain = false;
    int retryCount = 0;
    /**
     * Contact-us dialog, kept in a field so its Ok button can dismiss it.
     */
    AlertDialog alertDialogIp;

    Button settingsButton;
    RelativeLayout mainBack;

    /**
     * Taken from the isTablet boolean resource; it picks the window setup in onCreate.
     */
    boolean tabletSize;

    /**
     * Runs 1500 ms after onCreate. While offline it re-posts itself every 1200 ms, until the screen
     * is destroyed. Once online it loads the contact info and either asks for a portal or reuses
     * the saved one.
     */
    Runnable changeMainScreen = new Runnable() {
        @Override
        public void run() {
            if (destroying)
                return;
            // The network is checked again on each pass, so the offline loop ends on the first
            // pass that finds a connection, and the online branch below then runs exactly once.
            boolean connected = isConnectingToInternet(getApplication());
            if (!connected) {
                Handler handler = new Handler();
                handler.postDelayed(changeMainScreen, 1200);
            }
            if (connected) {
                // The contact request goes out alongside the portal step; its reply arrives
                // asynchronously and may land after the portal dialog is already open.
                getMainScreenInfoVolley(Constants.notifyInfoUrl);
                SharedPreferences sharedPreferences = getSharedPreferences(PORTAL_PREF, Context.MODE_PRIVATE);
                String portalIs = sharedPreferences.getString(PORTAL_PREF_NAME_IS, "");
                // A saved name is copied into the static Constants.connectedServerName, which
                // timer reads when it builds the Server to log into.
                if (portalIs.isEmpty()) {
                    changePortal();
                } else {
                    Constants.connectedServerName = portalIs;
                    setAndLoadServer();
                }
            }

        }
    };

    /**
     * Dialog with two checkboxes that act as an exclusive choice of portal. The choice is saved
     * under PORTAL_PREF_NAME_IS.
     */
    private void changePortal() {
        try {
            final CheckBox p1Box, p2Box;
            final Button button;
            // Holo dialog with no title and a transparent window background, so only the layout's
            // own views are drawn.
            infoDialog = new Dialog(MainActivity.this, android.R.style.Theme_Holo_Dialog);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setContentView(R.layout.app_portal_option_dialog);
            WindowManager.LayoutParams wmlp = infoDialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.DialogAnimation;
            try {
                infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
            p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);
            button = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

            // Clicking one box unchecks the other, so at most one is ever checked; both can still
            // be unchecked, which the confirm button rejects with a toast.
            p1Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (p2Box.isChecked()) {
                        p2Box.setChecked(false);
                    }
                }
            });
            p2Box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (p1Box.isChecked()){
                        p1Box.setChecked(false);
                    }
                }
            });



            // Cancelling the dialog saves nothing and leaves neverConnected false, so timer starts
            // no login.
            infoDialog.setCancelable(true);
            infoDialog.show();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((!p1Box.isChecked()) && (!p2Box.isChecked())){
                        Toast.makeText(MainActivity.this,"Please choose an option.",Toast.LENGTH_SHORT).show();
                    }else {
                        // The first box maps to HOPTOServerName and the second to UAEServerName;
                        // commit writes synchronously, so the choice is stored before
                        // setAndLoadServer flags the login.
                        if (p1Box.isChecked()) {
                            SharedPreferences sharedPreferences = getSharedPreferences(PORTAL_PREF, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(PORTAL_PREF_NAME_IS, Constants.HOPTOServerName);
                            editor.commit();
                            Constants.connectedServerName = Constants.HOPTOServerName;
                        } else {
                            SharedPreferences sharedPreferences = getSharedPreferences(PORTAL_PREF, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(PORTAL_PREF_NAME_IS, Constants.UAEServerName);
                            editor.commit();
                            Constants.connectedServerName = Constants.UAEServerName;
                        }
                        // Only flags the login; timer starts it on its next tick, within about a
                        // second.
                        setAndLoadServer();
                        if (infoDialog.isShowing()) {
                            infoDialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the email and phone fields from the JSON reply. If a key is missing, getString throws
     * and the fields keep their previous text.
     */
    private void getMainScreenInfoVolley(String url) {
        // Plain GET with no body; the reply is expected to be a JSON object with "email" and
        // "phone" strings.
        JsonObjectRequest objReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(org.json.JSONObject response) {
                        try {
                            final TextView eMailCon = (TextView) findViewById(R.id.email_con);
                            final TextView phoneCon = (TextView) findViewById(R.id.phone_con);
                            eMailCon.setText(response.getString("email"));
                            phoneCon.setText(response.getString("phone"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }
        );
        // Goes through the screen's single queue, which onDestroy stops.
        requestQueue.add(objReq);
    }

    /**
     * Portal choice dialog, held in a field so the confirm handler can dismiss it.
     */
    Dialog infoDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue exists before any runnable is posted, so changeMainScreen's later request
        // always has a queue to join.
        requestQueue = Volley.newRequestQueue(this);
        setContentView(R.layout.activity_main);
        tabletSize = getResources().getBoolean(R.bool.isTablet);
        // Tablets get a fullscreen window with the action bar hidden, and Launcher.hideActionBar
        // on Lollipop and later; phones get fullscreen plus keep-screen-on.
        if (tabletSize) {
            //set full screen ..
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Launcher.hideActionBar(MainActivity.this);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            mainBack = (RelativeLayout) findViewById(R.id.main_relative_layout);
            // The background image loads asynchronously; while it loads, or if it fails, the
            // layout shows colorSettingBackground instead.
            Glide.with(this).load(R.drawable.test7).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {

                    mainBack.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorSettingBackground));
                }
            });
        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Start - for checking app boot is enabled or not.
        SharedPreferences bootSharePreference = getSharedPreferences(BOOT_PREF, Context.MODE_PRIVATE);

        String bootBoolValue = bootSharePreference.getString(BOOT_PREF_NAME, "");
        // Runs until the marker is written, so normally only on first launch: it stores the
        // auto-boot option "setyes" and the TV style "p2pstyle", then the "good" marker that makes
        // later launches skip this block.
        if (!bootBoolValue.equals("good")) {

            SharedPreferences setAutoSharePref = getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
            SharedPreferences.Editor autoBootEditor = setAutoSharePref.edit();
            autoBootEditor.putString("currentbootornot", "setyes");
            autoBootEditor.commit();

            SharedPreferences bootSharePref = getSharedPreferences(BOOT_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor bootSharePrefEdit = bootSharePref.edit();
            bootSharePrefEdit.putString(BOOT_PREF_NAME, "good");
            bootSharePrefEdit.commit();

            SharedPreferences tvStyleSharePref = getSharedPreferences(PORTAL_PREF, Context.MODE_PRIVATE);
            SharedPreferences.Editor tvStyleEditor = tvStyleSharePref.edit();
            tvStyleEditor.putString("tvstyleis", "p2pstyle");
            tvStyleEditor.commit();

        }
        // End - for checking app boot is enabled or not.

        retryCount = 0;
        // Fresh state on each creation of this screen: no retries used, login status unknown (-1),
        // and both runnables allowed to keep re-posting.
        retryAgain = false;

        Constants.stalkerProtocolStatus = -1;
        destroying = false;

        try {
            // Only the first address is used, whatever the count; each colon is percent-encoded
            // before the serial is generated, so AA:BB becomes AA%3ABB. An empty array throws
            // inside the try and leaves macId and serialNumber empty.
            String[] macAddress = NetworkUtility.getMacAddresses(this);
            if (macAddress.length > 1) {
                serialNumber = StalkerProtocol.generateSerial(macAddress[0].replace(":", "%3A"));
                macId = macAddress[0];
            } else {
                macId = macAddress[0];
                serialNumber = StalkerProtocol.generateSerial(macAddress[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        settingsButton = (Button) findViewById(R.id.settings_button);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this,SettingActivity.class);
                startActivity(i);
            }
        });

        TextView devId = (TextView) findViewById(R.id.dev_id);
        // Shows the MAC, or nothing when none was read.
        devId.setText(macId);

        // timer first fires at 1000 ms, before changeMainScreen at 1500 ms, so its early ticks
        // find neverConnected false and do nothing until a portal is set.
        Handler handler = new Handler();
        handler.postDelayed(changeMainScreen, 1500);
        handler.postDelayed(timer, 1000);
    }

    /**
     * Only requests a login; the connection itself starts on timer's next tick while the device is
     * online, and calling this again before that tick adds nothing.
     */
    private void setAndLoadServer() {
        neverConnected = true;
    }

    int count = 0;
    int ajaxRetry = 0;

    /**
     * Request code 111 is the WebViewActivity login opened by onConnecting; whatever its result
     * code, a StalkerClient thread starts with this screen as both listeners. The action bar is
     * hidden again on Lollipop and later in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111) {
            new StalkerClient(this, this).start();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Launcher.hideActionBar(MainActivity.this);
        }
    }

    /**
     * Whichever menu or error dialog was built last; its buttons dismiss it through this field.
     */
    AlertDialog dialog;

    /**
     * Returns true at the first network whose state is CONNECTED; a null service, a null list, or
     * networks that are only connecting all give false.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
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

    /**
     * isConnectRead false means a setConnecting result is waiting for timer, which sets it back to
     * true once handled; neverConnected true means a login should start on the next online tick.
     */
    boolean isConnectRead = true, getTime = true;
    Server newServerIs;
    boolean neverConnected = false;

    /**
     * Ticks every 1000 ms on the main thread until destroying is set. Each tick can start a
     * flagged login when online and then handle at most one finished connection result.
     */
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d(TAG, "run: ...");
                Boolean connected = isConnectingToInternet(getApplication());
                // The flag is cleared first so each request starts exactly one login: Server id 1
                // for the current portal name and this MAC, with stored credentials cleared before
                // it is marked active.
                if (connected && neverConnected) {
                    neverConnected = false;

                    newServerIs = new Server(1, Constants.connectedServerName, macId);
                    newServerIs.clearCredential();
                    newServerIs.setActive(true);
                    onConnecting(newServerIs);
                }

                count++;
                // A result is pending only after setConnecting was called with isConnecting false;
                // setting isConnectRead back to true makes sure each result is handled once.
                if (!isConnecting && !isConnectRead) {

                    findViewById(R.id.card_view_load).setVisibility(View.GONE);
                    isConnectRead = true;
                    if (StalkerProtocol.getLastError() != 0) // authentication not ok
                    {
                        // Status 1 shows the menu dialog at once, with no automatic retry.
                        if (Constants.stalkerProtocolStatus == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View v = inflater.inflate(R.layout.app_menu_dialog, null); //get your layout
                            builder.setView(v);
                            Button connectagainButton = (Button) v.findViewById(R.id.dialog_connectagain);
                            Button contactUSButton = (Button) v.findViewById(R.id.dialog_contactus);
                            Button cancelDialog = (Button) v.findViewById(R.id.dialog_canceldialog);
                            dialog = builder.create();
                            connectagainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    setAndLoadServer();
                                }
                            });
                            contactUSButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    new downloadInformationTask().execute(Constants.contactUsUrl);
                                }
                            });
                            cancelDialog.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            });

                            try {
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            // Automatic retry: after 3000 ms the flags are reset and
                            // neverConnected raised, so the next online tick logs in again. Over
                            // three failures retryCount goes 1, 2, 3; at 3 retryAgain becomes
                            // true, so the fourth failure reaches the error dialog below. During
                            // the wait timer finds isConnectRead true and does nothing.
                            if (!retryAgain) {
                                findViewById(R.id.card_view_load).setVisibility(View.VISIBLE);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        retryCount++;
                                        if (retryCount == 3) {
                                            retryAgain = true;
                                        }
                                        isConnecting = false;
                                        isConnectRead = true;
                                        neverConnected = true;
                                    }
                                }, 3000);
                                Toast.makeText(MainActivity.this, "Please wait.", Toast.LENGTH_SHORT).show();

                            } else {
                                // Connect again here only calls setAndLoadServer; retryAgain stays
                                // true, so any further failure comes straight back to this dialog.
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View v = inflater.inflate(R.layout.app_error_menu_dialog, null); //get your layout
                                builder.setView(v);
                                Button connectagainButton = (Button) v.findViewById(R.id.dialog_connectagain);
                                Button contactUSButton = (Button) v.findViewById(R.id.dialog_contactus);
                                Button cancelDialog = (Button) v.findViewById(R.id.dialog_canceldialog);
                                dialog = builder.create();
                                connectagainButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                        setAndLoadServer();
                                    }
                                });
                                contactUSButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        new downloadInformationTask().execute(Constants.contactUsUrl);
                                    }
                                });
                                cancelDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                });

                                try {
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    } else // Authentication was ok
                    {
                        // Set before leaving so both runnables stop re-posting; tablets and phones
                        // both open Launcher and finish this screen.
                        destroying = true;
                        if (getResources().getBoolean(R.bool.isTablet)) {
                            Intent i = new Intent(MainActivity.this, Launcher.class);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(MainActivity.this, Launcher.class);
                            startActivity(i);
                            finish();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Re-posted outside the try, so an exception in one tick does not stop the polling.
            if (!destroying) {
                Handler handler = new Handler();
                handler.postDelayed(timer, 1000);
            }
        }
    };

    /**
     * Each call marks a new unread result; timer acts on it only once isConnecting is false.
     */
    @Override
    public void setConnecting(boolean isConnecting) {
        this.isConnecting = isConnecting;
        this.isConnectRead = false;
    }

    boolean isConnecting;
    boolean destroying = false;
    /** The one queue of this screen's requests, stopped when the screen is destroyed. */
    RequestQueue requestQueue;

    /**
     * destroying stops both runnables at their next run; stopping the queue halts pending Volley
     * work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroying = true;
        requestQueue.stop();
    }

    @Override
    public void onConnecting(Server server) {
        // StalkerThread is pointed at the server and ChannelManager cleared before the login page
        // opens.
        StalkerThread.setServer(server); // tell the thread what the active server is
        ChannelManager.clearAll();
        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);

        String url = server.getHost();
        if (!url.startsWith("http://")) {
            url = "http://" + url;
        }

        intent.putExtra("portalUrl", url);
        intent.putExtra("user", server.getUsername());
        intent.putExtra("mac", server.getMac());
        intent.putExtra("pass", server.getPassword());
        // The result returns to onActivityResult under 111; setConnecting(true) marks the attempt
        // as running, so timer waits while the loading card shows.
        startActivityForResult(intent, 111);
        setConnecting(true);
        findViewById(R.id.card_view_load).setVisibility(View.VISIBLE);
        Constants.checkServerAdded = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On tablets back and home are swallowed so this screen cannot be left; on phones they get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (!getResources().getBoolean(R.bool.isTablet)) {
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        }
        // Menu opens the help dialog and then still falls through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View v = inflater.inflate(R.layout.app_help_menu_dialog, null); //get your layout
            builder.setView(v);
            Button connectagainButton = (Button) v.findViewById(R.id.dialog_connectagain);
            Button contactUSButton = (Button) v.findViewById(R.id.dialog_contactus);
            Button cancelDialog = (Button) v.findViewById(R.id.dialog_canceldialog);
            dialog = builder.create();
            connectagainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    setAndLoadServer();
                }
            });
            contactUSButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new downloadInformationTask().execute(Constants.contactUsUrl);
                }
            });
            cancelDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });


            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the contact-us text off the main thread and shows it in a dialog.
     */
    private class downloadInformationTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // At most 100000 bytes are kept and anything past that is dropped; the loop stops when
            // read returns 0 or -1 or the buffer is full.
            byte[] buffer = new byte[100000];
            String stringResp = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int bytesRead;
                int total;
                for (total = 0; total < buffer.length; total += bytesRead) {
                    bytesRead = conn.getInputStream().read(buffer, total, buffer.length - total);
                    if (bytesRead <= 0) {
                        break;
                    }
                }

                stringResp = new String(buffer, 0, total);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
            // Null after any failure, which onPostExecute reports as no result.
            return stringResp;
        }

        @Override
        protected void onPostExecute(String tr) {
            try {
                // Null, empty, or an HTML page starting with <!DOCTYPE all count as no result.
                // Otherwise the trimmed text loses its first and last character, so a quoted "Call
                // us" is shown as Call us; a reply of one character or only spaces makes substring
                // throw, and the catch below just logs it.
                if (tr != null && !tr.isEmpty() && !tr.startsWith("<!DOCTYPE")) {
                    if (!tr.isEmpty()) {
                        String output = tr.trim();
                        String answer = output.substring(1, output.length() - 1);
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                        builder1.setMessage(answer).setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (alertDialogIp != null) {
                                        if (alertDialogIp.isShowing()) {
                                            alertDialogIp.dismiss();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        alertDialogIp = builder1.create();
                        alertDialogIp.show();
                    }

                } else {
                    Toast.makeText(MainActivity.this, "No Result Found...", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.d("Robin", "exception in check if any " + e.getLocalizedMessage());
            }
        }
    }
}
