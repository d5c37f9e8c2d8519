/*
 * A settings screen for a TV app. Its grid has positions 0 to 12, and each click opens a system
 * settings page, starts a portal connection, checks for updates, fetches dealer text, clears
 * storage, or opens a dialog that reads and writes SharedPreferences. A connection goes through
 * onConnecting, which opens WebViewActivity for result 111; that result starts a StalkerClient,
 * while the timer runnable polls once a second and reports the outcome when isConnecting drops to
 * false. Updates found by the JSON endpoint or by Firebase Remote Config both end in
 * frontInstallApplication, which downloads the APK and opens the package installer, first asking
 * for storage permission when it is missing. Most dialogs are held in the shared infoDialog field,
 * so only the latest one is reachable through it.
 */
package com.rallerel.lilootv;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements ServerConnectListener , StalkerThreadListener, PinListener {
	public static final String MY_PREFS_NAME = "AppUrlFile";
	private static final String TAG = "SettingActivity";
	/**
	 * FIREBASE_UPDATE_REQUEST_CODE and UPDATE_REQUEST_CODE let onRequestPermissionsResult decide
	 * which stored URL to download once storage permission is granted: fireBaseAppUrl for the
	 * first, updateApkUrl for the second.
	 */
	private static final int FIREBASE_UPDATE_REQUEST_CODE = 1212;
	private static final int UPDATE_REQUEST_CODE = 4123;
	private static final int APPS_REQUEST_CODE = 1122;
	/**
	 * The Preferences file holds several keys: tvstyleis (written by changeTvStyle as p2pstyle or
	 * gridstyle), portalis (written by changePortal) and uniquemacidis (written by ChangeUserMac).
	 */
	public static final String Tv_Style_Pref = "Preferences";
	public static final String Tv_Style_Pref_name = "tvstyleis";
	public static final String Tv_Style_p2p = "p2pstyle";
	public static final String Tv_Style_grid = "gridstyle";
	public static final String KEY_UPDATE_URL = "force_update_store_url";
	public static final String KEY_CURRENT_VERSION = "force_update_current_version";
	/**
	 * The boot choice is stored as the string setyes or setno rather than as a boolean, and
	 * autoStartOnBootUp treats a missing key as setno.
	 */
	public static final String BOOT_SHARED_PREF_FILE = "setautobootoption";
	public static final String BOOT_SHARED_PREF_KEY = "currentbootornot";
	public static final String BOOT_SHARED_PREF_NO = "setno";
	public static final String BOOT_SHARED_PREF_YES = "setyes";
	/**
	 * These are binary multiples: 1024 bytes per KB, 1024 KB per MB, and so on. They are doubles,
	 * so the divisions in bytes2String give fractions instead of truncating.
	 */
	private static double SPACE_KB = 1024;
	private static double SPACE_MB = 1024 * SPACE_KB;
	private static double SPACE_GB = 1024 * SPACE_MB;
	private static double SPACE_TB = 1024 * SPACE_GB;
	/**
	 * Read from the R.bool.isTablet resource. It picks the full-screen setup in onCreate and
	 * decides whether hideActionBar does anything at all.
	 */
	boolean tabletSize;
	GridView grid;
	int clickcount = 0;
	/**
	 * The timer keeps rescheduling while either isConnecting or isConnectRead is true.
	 * setConnecting sets isConnecting and clears isConnectRead, so after the first call only
	 * isConnecting keeps the loop going.
	 */
	boolean isConnecting;
	String macId = "";
	String serialNumber = "";
	/**
	 * Starts true, so the timer keeps polling until a connection attempt has actually begun. The
	 * timer's final branch sets it back to true so that the next click polls again.
	 */
	boolean isConnectRead = true;
	/**
	 * Set in onDestroy. The timer checks it before posting itself again, so the polling stops once
	 * the screen is gone.
	 */
	boolean destroying = false;
	/** The one queue of this screen's requests, stopped when the screen is destroyed. */
	RequestQueue requestQueue;
	/**
	 * A one-shot request set by grid position 1. The timer consumes it on the first tick that
	 * finds a connected network, so each click starts at most one connection.
	 */
	boolean neverConnected = false ;
	InputMethodManager imm, immanger, inmanager;
	/**
	 * dialog holds the hidden menu-key dialog, alertDialogIp holds the dealer-info message, and
	 * alertDialog holds the update prompt built in fetchUpdateInfo. The permission callback later
	 * dismisses that update prompt.
	 */
	AlertDialog dialog, alertDialogIp, alertDialog;
    Dialog infoDialog;
    Server newServerIs;
	/**
	 * Hidden in onCreate. It is shown only when a Remote Config fetch from the hidden menu reports
	 * a version above the installed one.
	 */
	Button fireBaseUpdateButton ;
	int count;
	/**
	 * Byte counters written on the download thread and read in onProgressUpdate to build a label
	 * such as "1.5 MB/3 MB". filesize is the server's Content-Length and downloadedsize is the
	 * running total.
	 */
	long downloadedsize;
	long filesize;
	/**
	 * Polls once a second after grid position 1 is clicked. While no network is connected,
	 * neverConnected stays true and isConnectRead is still true, so the runnable keeps waiting.
	 * Once a network is up, it builds a Server and calls onConnecting, then keeps polling until
	 * isConnecting becomes false.
	 */
	Runnable timer = new Runnable() {
		@Override
		public void run() {
			try{
				Log.d(TAG, "run: ...");
				Boolean isConnected=isConnectingToInternet(getApplication());
				// The flag is cleared before connecting, so later ticks that still find the
				// network up do not start a second connection.
				if(isConnected && neverConnected){
					neverConnected = false ;
					// Builds the Server from the portal chosen in changePortal and this device's
					// macId. It clears the stored credentials and marks the server active before
					// handing it to onConnecting.
					newServerIs = new Server(1,Constants.connectedServerName,macId);
					newServerIs.clearCredential();
					newServerIs.setActive(true);
					onConnecting(newServerIs);
				}
				count++;
				// Example: a click at time 0 posts the first tick at 1 s. If the network is up
				// then, onConnecting sets isConnecting true and isConnectRead false, and the ticks
				// continue until a later setConnecting(false).
				if(isConnecting || isConnectRead){
					Log.d(TAG, "run: Handler runs again...");
					// Without this check, a tick that is already queued would keep posting new
					// ticks after the activity is destroyed.
					if (!destroying)
						new Handler().postDelayed(timer, 1000);
				}
				else {
					// Ends the poll. It hides the loading layout, re-arms isConnectRead for the
					// next click, and picks the message: a non-zero StalkerProtocol.getLastError
					// gives either the inactive-account text (status 1) or a generic connection
					// problem, and zero means success.
					findViewById(R.id.linearlayout_load).setVisibility(View.GONE);
					isConnectRead = true;
					if (StalkerProtocol.getLastError() != 0) {
						if (Constants.stalkerProtocolStatus == 1) {
							Toast.makeText(SettingActivity.this, "Your account is not active.\nPlease choose Contact us option and contact us.", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(SettingActivity.this, "Connection Problem.\n", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(SettingActivity.this, "Server is connected successfully.", Toast.LENGTH_LONG).show();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	};
	String apkPathIs = "";
	String updateApkUrl = "";
	String fireBaseAppUrl = "";
	Vector<String> tvList = new Vector<String>();
	Vector<String> movieList = new Vector<String>();
	Vector<String> seriesList = new Vector<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue must exist before any grid click can add a request. onDestroy stops it.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.activity_mainsettings);
		clickcount = 0 ;
		fireBaseUpdateButton = (Button) findViewById(R.id.firebase_update_button);
		fireBaseUpdateButton.setVisibility(View.GONE);
		tabletSize = getResources().getBoolean(R.bool.isTablet);
		// Tablets get full screen, a hidden navigation bar and both action bars hidden. Other
		// devices get full screen and keep the screen on instead.
		if (tabletSize) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			ActionBar actionBar = getActionBar();
			if (actionBar != null)
				actionBar.hide();
			 hideActionBar();
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		neverConnected = false ;
		// Reset to -1, so a status of 1 left over from an earlier attempt does not bring up the
		// inactive-account toast for this screen's connection.
		Constants.stalkerProtocolStatus = -1;
		destroying = false;
		try
		{
			// The installed version name is shown in the label below and appended to the update
			// URL at grid position 3. If the package lookup fails, the earlier value of
			// Constants.softwareVersion is kept.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if(pInfo.versionName!=null)
				Constants.softwareVersion =pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		// Fetches the portal's settings info in the background using StalkerThread's MAC, host and
		// auth. The task discards the result.
		new getParentPassInfoTask().execute();
		TextView appVersionTV = (TextView) findViewById(R.id.app_version_is);
		appVersionTV.setText("version: " +Constants.softwareVersion);
		try
		{
			// Both branches do the same thing: the first MAC becomes macId, and its colons are
			// written as %3A (so aa:bb becomes aa%3Abb) before generating the serial. An empty
			// array throws and is caught, which leaves macId and serialNumber empty.
			String[] macs = NetworkUtility.getMacAddresses(this);
			if (macs.length > 1) {
				serialNumber = StalkerProtocol.generateSerial(macs[0].replace(":","%3A"));
				macId = macs[0];
			} else {
				macId = macs[0];
				serialNumber = StalkerProtocol.generateSerial(macs[0].replace(":","%3A"));
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		immanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		grid = (GridView) findViewById(R.id.setting_list);
		grid.setAdapter(new DataAdapter(this));
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions come from DataAdapter's order; a position outside 0 to 12 does
				// nothing. Each case catches its own exceptions, so a failing entry only prints a
				// stack trace.
				switch (position){
					case 0:
					try{
						Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivityForResult(intent, 0);
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case 1:
					try{
						// An empty portal name means changePortal has not stored one in
						// Constants.connectedServerName during this run. The timer needs that name
						// to build the Server.
						if (Constants.connectedServerName.isEmpty()) {
							Toast.makeText(SettingActivity.this, "Please select a portal first", Toast.LENGTH_SHORT).show();
						} else {
							neverConnected = true;
							new Handler().postDelayed(timer, 1000);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case 2:
					try{
						Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
						startActivityForResult(intent, 0);
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case 3:
					// The installed version is appended to the endpoint, so version 1.2 queries
					// updateURL followed by 1.2. The server answers [] when there is nothing
					// newer.
					fetchUpdateInfo(Constants.updateURL + Constants.softwareVersion);
					break;
					case 4:
					try{
						getDealerInfoVolley(Constants.contactUsUrl);
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case 5:
					try{
						// Clearing deletes files, so it needs storage permission. Without it this
						// click only asks for the permission, and the confirmation dialog is not
						// opened.
						if(hasPermissions())
							refreshEveryThing();
						else
							requestAppsPerms();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case 6:
					try{
						autoStartOnBootUp();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case 7:
					try{
						showSubscriptionInfo();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case 8:
					try{
						// A null auth from StalkerThread means no portal session exists yet.
						// Changing the parent password needs one, because the change is sent to
						// the portal.
						if(StalkerThread.getAuth()==null){
							Toast.makeText(SettingActivity.this, "Please connect to the server first.", Toast.LENGTH_SHORT).show();
						}else {
							parentalControl();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case 9:
					try{
						changePortal();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case 10:
					try{
						changeTvStyle();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case 11:
					try{
						if(StalkerThread.getAuth()==null){
							Toast.makeText(SettingActivity.this, "Please connect to the server first.", Toast.LENGTH_SHORT).show();
						}else {
							// This screen is the PinListener. A PIN that matches the portal's
							// parent password reaches onApplyPin, which opens the category
							// blocking dialog.
							PinDialog pinDialog = new PinDialog(SettingActivity.this, SettingActivity.this);
							pinDialog.show();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
					case 12:
					try{
						Intent intent1 = new Intent(Settings.ACTION_SETTINGS);
						startActivityForResult(intent1, 0);
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				}
			}
		});
	}
	private void changeCategorySetting() {
		try{
			new getCategoriesInfoTask().execute();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Shows two checkboxes that behave like a radio pair, pre-checked from the stored tvstyleis
	 * value. The save button stores p2pstyle when the first box is checked and gridstyle when the
	 * second is. With neither checked it shows a toast and stays open, and backing out saves
	 * nothing.
	 */
	private void changeTvStyle() {
		try{
			infoDialog=new Dialog(this,android.R.style.Theme_Holo_Dialog);
			infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			infoDialog.setContentView(R.layout.tv_style_option_dialog);
			infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			try {
				infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}catch (Exception e){
				e.printStackTrace();
			}
			final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
			final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);
			Button button = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);
			SharedPreferences prefs = getSharedPreferences(Tv_Style_Pref, MODE_PRIVATE);
			String userSettingIs = prefs.getString(Tv_Style_Pref_name, "");
			if (userSettingIs.equals(Tv_Style_p2p)){
				p1Box.setChecked(true);
			}
			if (userSettingIs.equals(Tv_Style_grid)){
				p2Box.setChecked(true);
			}
			// Each click unchecks the other box, so at most one stays checked. Clicking a box that
			// is already checked leaves both unchecked, which the save button then rejects.
			p1Box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (p2Box.isChecked()){
						p2Box.setChecked(false);
					}
				}
			});
			p2Box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (p1Box.isChecked()){
						p1Box.setChecked(false);
					}
				}
			});
			infoDialog.setCancelable(true);
			infoDialog.show();
			// On Lollipop and later, hideActionBar runs again when the dialog closes. The same
			// listener is attached to the other dialogs on this screen.
			infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						hideActionBar();
					}
				}
			});
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try{
						// Since at most one box can be checked, testing p1Box first only decides
						// which value gets written.
						if (p1Box.isChecked() || p2Box.isChecked()){
							if (p1Box.isChecked()){
								SharedPreferences.Editor editor =  getSharedPreferences(Tv_Style_Pref, MODE_PRIVATE).edit();
								editor.putString(Tv_Style_Pref_name, Tv_Style_p2p);
								editor.commit();
							}else {
								SharedPreferences.Editor editor =  getSharedPreferences(Tv_Style_Pref, MODE_PRIVATE).edit();
								editor.putString(Tv_Style_Pref_name, Tv_Style_grid);
								editor.commit();
							}
							if (infoDialog.isShowing()) {
								infoDialog.dismiss();
							}
						}else {
							Toast.makeText(SettingActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same two-checkbox pattern as changeTvStyle, but stores the choice under portalis.
	 * Saving also sets Constants.connectedServerName, which grid position 1 requires to be
	 * non-empty and which the timer uses to build the Server. Backing out leaves both unchanged.
	 */
	private void changePortal() {
		try {
			infoDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
			infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			infoDialog.setContentView(R.layout.app_portal_option_dialog);
			infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			try {
				infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final CheckBox p1Box = (CheckBox) infoDialog.findViewById(R.id.p1_checkbox);
			final CheckBox p2Box = (CheckBox) infoDialog.findViewById(R.id.p2_checkbox);
			Button button = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);
			SharedPreferences prefs = getSharedPreferences(Tv_Style_Pref, MODE_PRIVATE);
			String userSettingIs = prefs.getString("portalis", "");
			// A stored value that matches neither server name leaves both boxes unchecked.
			if (userSettingIs.equals(Constants.HOPTOServerName)) {
				p1Box.setChecked(true);
			}
			if (userSettingIs.equals(Constants.UAEServerName)) {
				p2Box.setChecked(true);
			}
			p1Box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (p2Box.isChecked()) {
						p2Box.setChecked(false);
					}
				}
			});
			p2Box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (p1Box.isChecked()) {
						p1Box.setChecked(false);
					}
				}
			});
			infoDialog.setCancelable(true);
			infoDialog.show();
			infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						hideActionBar();
					}
				}
			});
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (p1Box.isChecked() || p2Box.isChecked()) {
							if (p1Box.isChecked()) {
								SharedPreferences.Editor editor = getSharedPreferences(Tv_Style_Pref, MODE_PRIVATE).edit();
								editor.putString("portalis", Constants.HOPTOServerName);
								editor.commit();
								Constants.connectedServerName = Constants.HOPTOServerName;
							} else {
								SharedPreferences.Editor editor = getSharedPreferences(Tv_Style_Pref, MODE_PRIVATE).edit();
								editor.putString("portalis", Constants.UAEServerName);
								editor.commit();
								Constants.connectedServerName = Constants.UAEServerName;
							}
							if (infoDialog.isShowing()) {
								infoDialog.dismiss();
							}
						} else {
							Toast.makeText(SettingActivity.this, "Please choose an option.", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Loads the live TV, VOD and series category names from the portal in the background. It then
	 * shows them as three side-by-side lists whose blocked state is kept in the CatDatabase tables
	 * cattable, movietable and seriestable.
	 */
	public class getCategoriesInfoTask extends AsyncTask<Integer,String,String> {

		@Override
		protected String doInBackground(Integer... params) {
			try{
				// The old vectors are emptied, then replaced by the vectors the protocol returns.
				// If one call throws, that list and the ones after it stay empty, and the dialog
				// still opens with whatever was loaded.
				tvList.clear();
				movieList.clear();
				seriesList.clear();
				tvList = StalkerProtocol.getGenresString(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
				movieList = StalkerProtocol.getVodCategoryString(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
				seriesList = StalkerProtocol.getTvSeriesCategoryString(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
			}catch (Exception e){
				e.printStackTrace();
			}
			return "";
		}
		@Override
		protected void onPostExecute(String s) {
			try{
				final CatDatabase catDatabase = new CatDatabase(SettingActivity.this);
				infoDialog=new Dialog(SettingActivity.this,android.R.style.Theme_Holo_Dialog);
				infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				infoDialog.setContentView(R.layout.cat_set_option_dialog);
				infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
				try {
					infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				}catch (Exception e){
					e.printStackTrace();
				}
				ListView tvList1 = (ListView) infoDialog.findViewById(R.id.tv_list_is);
				ListView movieList1 = (ListView) infoDialog.findViewById(R.id.movies_list_is);
				ListView seriesList1 = (ListView) infoDialog.findViewById(R.id.tvseries_list_is);
				Button button = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);

				// Sets up D-pad focus so that right moves from TV to movies to series and left
				// moves back, which lets a remote reach all three lists.
				tvList1.setNextFocusRightId(R.id.movies_list_is);
				movieList1.setNextFocusRightId(R.id.tvseries_list_is);
				seriesList1.setNextFocusLeftId(R.id.movies_list_is);
				movieList1.setNextFocusLeftId(R.id.tv_list_is);

				// Each adapter gets the names plus the stored rows of its table. In the click
				// handlers a checked box means allowed: clicking a checked item unchecks it and
				// inserts its text into the table (blocked), and clicking an unchecked one checks
				// it and deletes the row (unblocked). The visible text is the key, so two
				// categories with the same name share one row.
				tvList1.setAdapter(new CatCustomArrayAdapter(SettingActivity.this, tvList, catDatabase.getCategoryData("cattable")));
				tvList1.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try{
							CheckBox item = (CheckBox)view.findViewById(R.id.cat_checkbox);
							if(item.isChecked()){
								Toast.makeText(SettingActivity.this,item.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
								item.setChecked(false);
								catDatabase.insertCatData(item.getText().toString(),"cattable");
							}else{
								Toast.makeText(SettingActivity.this,item.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
								item.setChecked(true);
								catDatabase.deleteCategory(item.getText().toString(),"cattable");
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});

				movieList1.setAdapter(new CatCustomArrayAdapter(SettingActivity.this, movieList, catDatabase.getCategoryData("movietable")));
				movieList1.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try{
							CheckBox item = (CheckBox)view.findViewById(R.id.cat_checkbox);
							if(item.isChecked()){
								Toast.makeText(SettingActivity.this,item.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
								item.setChecked(false);
								catDatabase.insertCatData(item.getText().toString(),"movietable");
							}else{
								Toast.makeText(SettingActivity.this,item.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
								item.setChecked(true);
								catDatabase.deleteCategory(item.getText().toString(),"movietable");
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});

				seriesList1.setAdapter(new CatCustomArrayAdapter(SettingActivity.this, seriesList, catDatabase.getCategoryData("seriestable")));
				seriesList1.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try{
							CheckBox item = (CheckBox)view.findViewById(R.id.cat_checkbox);
							if(item.isChecked()){
								Toast.makeText(SettingActivity.this,item.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
								item.setChecked(false);
								catDatabase.insertCatData(item.getText().toString(),"seriestable");
							}else{
								Toast.makeText(SettingActivity.this,item.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
								item.setChecked(true);
								catDatabase.deleteCategory(item.getText().toString(),"seriestable");
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
				infoDialog.setCancelable(true);
				infoDialog.show();
				infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							hideActionBar();
						}
					}
				});
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (infoDialog.isShowing()) {
							infoDialog.dismiss();
						}
					}
				});
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
    /**
     * Asks for the current and the new parent password. The current one must equal
     * Constants.parentPassword exactly, untrimmed. The trimmed values go to the portal in the
     * background with the new one sent twice, and the dialog closes before the portal answers; a
     * success toast comes from sendParentPassInfoTask. A wrong current password keeps the dialog
     * open.
     */
    private void parentalControl() {
		try{
			final Dialog passwordDialog = new Dialog(this);
			LayoutInflater inflater = getLayoutInflater();
			View convertView = inflater.inflate(R.layout.custom_change_pass, null);
			final EditText parentPassET = (EditText) convertView.findViewById(R.id.parent_pass_et);
			final EditText newPassET = (EditText) convertView.findViewById(R.id.new_pass_et);
			Button button = (Button) convertView.findViewById(R.id.req_send_button);
			passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			passwordDialog.setContentView(convertView);
			try {
				passwordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}catch (Exception e){
				e.printStackTrace();
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A field holding only spaces counts as filled here, and then trims to an
					// empty string when sent.
					if (((parentPassET.getText().toString().equals("")) || (parentPassET.getText().toString().isEmpty())) || ((newPassET.getText().toString().equals("")) || (newPassET.getText().toString().isEmpty()))){
						Toast.makeText(SettingActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
					}else {
						if (parentPassET.getText().toString().equals(Constants.parentPassword)){
							new sendParentPassInfoTask().execute(parentPassET.getText().toString().trim(), newPassET.getText().toString().trim(), newPassET.getText().toString().trim());
							if (passwordDialog.isShowing()){
								passwordDialog.dismiss();
							}
						}else {
							Toast.makeText(SettingActivity.this, "Please enter correct parent password", Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			passwordDialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
    }
    /**
     * Each checkbox click commits setyes or setno at once, so the close button only dismisses the
     * dialog. Reopening the dialog reads the stored value back, and a missing key shows as
     * unchecked.
     */
    private void autoStartOnBootUp(){
		try{
			infoDialog=new Dialog(this,android.R.style.Theme_Holo_Dialog);
			infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			infoDialog.setContentView(R.layout.app_boot_option_dialog);
			infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			final CheckBox autostart = (CheckBox) infoDialog.findViewById(R.id.autostart_checkbox);
			SharedPreferences readPref =  getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE);
			String bootStart = readPref.getString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_NO);
			if (bootStart.equals(BOOT_SHARED_PREF_YES)){
				autostart.setChecked(true);
			}else {
				autostart.setChecked(false);
			}
			autostart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (autostart.isChecked()){
						SharedPreferences.Editor editor =  getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE).edit();
						editor.putString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_YES);
						editor.commit();
						Toast.makeText(SettingActivity.this, "checked...", Toast.LENGTH_SHORT).show();
					}else {
						SharedPreferences.Editor editor =  getSharedPreferences(BOOT_SHARED_PREF_FILE, MODE_PRIVATE).edit();
						editor.putString(BOOT_SHARED_PREF_KEY, BOOT_SHARED_PREF_NO);
						editor.commit();
						Toast.makeText(SettingActivity.this, "not checked...", Toast.LENGTH_SHORT).show();
					}
				}
			});
			Button button = (Button) infoDialog.findViewById(R.id.boot_dialogue_cancel_button);
			infoDialog.setCancelable(true);
			infoDialog.show();
			infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						hideActionBar();
					}
				}
			});
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (infoDialog.isShowing()) {
						infoDialog.dismiss();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Shows the MAC, Constants.deviceExpiryDate as given, and a registration date built from
	 * Constants.subExpiryDate. The text [], an empty string or the literal No Registration Date
	 * all show No Registration Date.
	 */
	public void showSubscriptionInfo(){
		try{
			infoDialog=new Dialog(this,android.R.style.Theme_Holo_Dialog);
			infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			infoDialog.setContentView(R.layout.info_dialog);
			infoDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			TextView expDate = (TextView) infoDialog.findViewById(R.id.expiry_date);
			TextView actualExpDate = (TextView) infoDialog.findViewById(R.id.actual_expiry_date);
			TextView device_Id = (TextView) infoDialog.findViewById(R.id.device_id);
			device_Id.setText("Mac: " + macId);
			actualExpDate.setText("Expiry Date: " + Constants.deviceExpiryDate);
			if(Constants.subExpiryDate.equals("[]") || Constants.subExpiryDate == null || Constants.subExpiryDate.isEmpty() || Constants.subExpiryDate=="")
				expDate.setText("No Registration Date");
			else{
				try{
					if(Constants.subExpiryDate.equals("No Registration Date")){
						expDate.setText("No Registration Date");
					}else {
						// subExpiryDate is read as Unix seconds and turned into milliseconds for
						// the Calendar in the device time zone. For example, 86400 becomes
						// 86400000 ms, which in UTC formats as 02/01/1970 Friday. Non-numeric text
						// throws, and the exception is caught, so the label keeps its layout text.
						final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
						calendar.setTimeInMillis(Long.parseLong(Constants.subExpiryDate) * 1000);
						final CharSequence sDateTime = DateFormat.format("dd/MM/yyyy EEEE", calendar);
						expDate.setText("Registration Date: " + sDateTime.toString());
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			Button button = (Button) infoDialog.findViewById(R.id.version_dialogue_cancel_button);
			infoDialog.setCancelable(true);
			infoDialog.show();
			infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						hideActionBar();
					}
				}
			});
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (infoDialog.isShowing()) {
						infoDialog.dismiss();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps pending Volley requests from being dispatched, and the flag
		// keeps the timer from rescheduling itself.
		destroying = true;
		requestQueue.stop();
	}
	@Override
	public void onConnecting(Server server) {
		StalkerThread.setServer(server);
		ChannelManager.clearAll();
		Intent intent = new Intent(this, WebViewActivity.class);
		String host = server.getHost();
		if (!host.startsWith("http://"))
			host = "http://" + host;
		intent.putExtra("portalUrl",host);
		intent.putExtra("user",server.getUsername());
		intent.putExtra("mac",server.getMac());
		intent.putExtra("pass",server.getPassword());
		startActivityForResult(intent, 111);
		setConnecting(true);
		findViewById(R.id.linearlayout_load).setVisibility(View.VISIBLE);
		Constants.checkServerAdded = true;
	}

	@Override
	public void setConnecting(boolean isConnecting) {
		this.isConnecting = isConnecting;
		isConnectRead = false;
	}
	/**
	 * Below Android M these request methods do nothing, because permissions there are settled at
	 * install time.
	 */
	private void requestFireBaseUpdatePerms(){
		String[] perms = { "android.permission.WRITE_EXTERNAL_STORAGE"};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			requestPermissions(perms, FIREBASE_UPDATE_REQUEST_CODE);
		}
	}
	private void requestUpdatePerms(){
		String[] perms = { "android.permission.WRITE_EXTERNAL_STORAGE"};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			requestPermissions(perms, UPDATE_REQUEST_CODE);
		}
	}
	private void requestAppsPerms(){
		String[] perms = { "android.permission.WRITE_EXTERNAL_STORAGE" };
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			requestPermissions(perms, APPS_REQUEST_CODE);
		}
	}
	/**
	 * Uses checkCallingOrSelfPermission for each listed permission and fails on the first one that
	 * is not granted.
	 */
	private boolean hasPermissions(){
		String[] perms = { "android.permission.WRITE_EXTERNAL_STORAGE" };
		for (String perm : perms){
			int result = checkCallingOrSelfPermission(perm);
			if (result != PackageManager.PERMISSION_GRANTED){
				return false;
			}
		}
		return true;
	}
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults){
		if (permsRequestCode == UPDATE_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// PERMISSION GRANTED
				if(alertDialog.isShowing()&&alertDialog!=null) {
					alertDialog.dismiss();
				}
				new frontInstallApplication(SettingActivity.this).execute(updateApkUrl);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
						Toast.makeText(SettingActivity.this, "you denied the permission", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		if(permsRequestCode == FIREBASE_UPDATE_REQUEST_CODE ){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new frontInstallApplication(SettingActivity.this).execute(fireBaseAppUrl);
			}else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
						Toast.makeText(SettingActivity.this,"Oops you just denied the permission",Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Fetches dealer or contact text with a GET request. An empty reply, or one that starts with
	 * an HTML doctype, shows No Result Found. Otherwise the trimmed reply loses its first and last
	 * characters, so "Hello" with its quotes shows as Hello. A reply of one character makes
	 * substring throw, which is caught and logged. Network errors are only logged.
	 */
	private void getDealerInfoVolley(String url) {
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try{
							if (response == null || response.isEmpty() || response.startsWith("<!DOCTYPE")){
								Toast.makeText(SettingActivity.this,"No Result Found...",Toast.LENGTH_SHORT).show();
							}else {
								if (!response.isEmpty()) {
									String r =  response.trim();
									String result = r.substring(1, (r.length() - 1));
									AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
									builder.setMessage(result)
											.setCancelable(true)
											.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												public void onClick(final DialogInterface dialog, final int id) {
													try {
														if (alertDialogIp != null && alertDialogIp.isShowing()) {
															alertDialogIp.dismiss();
														}
													} catch (Exception e) { }
												}
											});
									builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
												hideActionBar();
											}
										}
									});
									alertDialogIp = builder.create();
									alertDialogIp.show();
								}
							}
						}catch (Exception e){
							Log.d("Bala", "exception in check if any " + e.getLocalizedMessage());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "onErrorResponse: in fetchPublicIpFromSourceOneVolley");
			}
		});
		requestQueue.add(stringRequest);
	}
	/**
	 * True as soon as any network reported by getAllNetworkInfo is in the CONNECTED state. A
	 * missing ConnectivityManager or network list gives false.
	 */
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] networkInfoArr = connectivityManager.getAllNetworkInfo();
			if (networkInfoArr != null) {
				for (int i = 0; i < networkInfoArr.length; i++) {
					if (networkInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 111)
			new StalkerClient(this, this).start();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			hideActionBar();
		}
	}
	/**
	 * Does nothing on phones. On tablets it delegates to Launcher.hideActionBar.
	 */
	public void hideActionBar() {
		if (tabletSize) {
			Launcher.hideActionBar(this);
		}
	}
	/**
	 * Asks for confirmation first. Only Yes calls clearAllData, and No or a back press just closes
	 * the dialog.
	 */
	private void refreshEveryThing() {
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Delete Cache");
			builder.setMessage("Are you sure you want to delete all cache data?");
			builder.setCancelable(true);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
					clearAllData();
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.cancel();
				}
			});
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						hideActionBar();
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Deletes the cache directory, then the .apk files in files/download, then every direct entry
	 * of the files directory. File.delete removes a folder only when it is empty, so subfolders
	 * that still hold files survive. The Deleting progress dialog appears after the work is done
	 * and closes on a fixed 3 second timer, and any exception is swallowed.
	 */
	public void clearAllData() {
		try {
			deleteCache(this);
			try {
				String pathD = getFilesDir() + "/download/";
				File folderpathD = new File(pathD);
				if (!folderpathD.exists()){
					folderpathD.mkdirs();
				}
				else{
					File[] files = folderpathD.listFiles();
					if(files!=null) {
						for (int i = 0; i < files.length; i++)
						{
							if(files[i].getName().endsWith(".apk"))
								files[i].delete();
						}
					}
				}
			} catch (Exception e) {
			}
			File dir=new File(this.getFilesDir().getAbsolutePath());
			if (dir.exists())
			{   File[] files = dir.listFiles();
				if(files!=null) {
					for (int i = 0; i < files.length; i++)
					{
						files[i].delete();
					}
				}
			}
			final ProgressDialog ringProgressDialog = new ProgressDialog(this);
			ringProgressDialog.setMessage("Deleting...");
			ringProgressDialog.setIndeterminate(false);
			ringProgressDialog.setCancelable(true);
			ringProgressDialog.show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ringProgressDialog.isShowing() && ringProgressDialog != null) {
						ringProgressDialog.dismiss();
					}
					Toast.makeText(SettingActivity.this, "Cache Cleared...", Toast.LENGTH_LONG).show();
				}
			}, 3000);
		}catch (Exception e) {
		}
	}
	/**
	 * Works through deleteDir, which also removes the cache folder itself. The surrounding catch
	 * absorbs the exception thrown when a folder cannot be listed.
	 */
	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) { }
	}

	/**
	 * Works depth first: for cache/a/b.txt it deletes b.txt, then a, then cache. It stops at the
	 * first failure and returns false, which leaves the remaining entries in place. A null path,
	 * or one that is neither a file nor a folder, gives false.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		}
		else if(dir!= null && dir.isFile())
		{
			return dir.delete();
		}
		else {
			return false;
		}
	}
	/**
	 * GETs the update endpoint. A reply of [] means no update. Otherwise the reply must be a JSON
	 * object whose file entry becomes updateApkUrl, and a parse failure only prints a trace. The
	 * Update button downloads at once when storage permission is held; otherwise it asks for it,
	 * and the UPDATE_REQUEST_CODE branch continues after a grant.
	 */
	private void fetchUpdateInfo(String softwareUpdateURL){
		StringRequest stringRequest = new StringRequest(Request.Method.GET, softwareUpdateURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response.trim().equals("[]")){
							Toast.makeText(SettingActivity.this, "no update found.",Toast.LENGTH_SHORT).show();
						}else {
							try {
								final JSONObject dataObject = new JSONObject(response);
								updateApkUrl = dataObject.getString("file");
								AlertDialog.Builder builder = null;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									builder = new AlertDialog.Builder(SettingActivity.this, R.style.MyAlertDialogStyle);
								} else {
									builder = new AlertDialog.Builder(SettingActivity.this);
								}
								builder.setMessage("Update is available to download. Download the latest version you will get the latest features, improvements and bug fixes.\n" )
										.setCancelable(true)
										.setPositiveButton("Update", new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog, final int id) {
												if(hasPermissions()){
													if(alertDialog.isShowing()&&alertDialog!=null){
														alertDialog.dismiss();
													}
													new frontInstallApplication(SettingActivity.this).execute(updateApkUrl);
												}else{
													requestUpdatePerms();
												}
											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										if (alertDialog.isShowing()){
											alertDialog.dismiss();
										}
									}
								});
								alertDialog = builder.create();
								try{
									alertDialog.show();
								}catch (Exception e){
									e.printStackTrace();
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		requestQueue.add(stringRequest);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			try{
				clickcount++ ;
				// the hidden menu opens on every fourth press of the menu key
				if(clickcount == 4) {
					clickcount = 0 ;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					LayoutInflater inflater = getLayoutInflater();
					View convertView = inflater.inflate(R.layout.app_setting_menu_dialog, null);
					builder.setView(convertView);
					Button dialog_firebase = (Button)convertView.findViewById(R.id.dialog_firebase);
					Button dialog_mac = (Button)convertView.findViewById(R.id.dialog_mac);
					dialog = builder.create();
					dialog_firebase.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try
							{
								PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
								if(pInfo.versionName!=null)
									Constants.softwareVersion =pInfo.versionName;
							} catch (PackageManager.NameNotFoundException e) {}
							// A fetch with a 3600 second expiration may return cached values if a
							// fetch succeeded within the last hour. Values are read even when the
							// fetch fails, which gives the last activated values or defaults. An
							// empty current version shows nothing at all.
							final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
							long cacheExpiration = 3600;
							remoteConfig.fetch(cacheExpiration)
									.addOnCompleteListener(new OnCompleteListener<Void>() {
										@Override
										public void onComplete(@NonNull Task<Void> task) {
											if (task.isSuccessful()) {
												Log.d(TAG, "remote config is fetched.");
												remoteConfig.activateFetched();
											}
											// Read once the fetch has completed and its values are active.
											String currentVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
											fireBaseAppUrl = remoteConfig.getString(KEY_UPDATE_URL);
											if (currentVersion != null && !currentVersion.isEmpty()){
												// The version parts must be whole numbers, because
												// isNewerVersion uses Integer.parseInt and throws on
												// any part with a suffix.
												if(isNewerVersion(Constants.softwareVersion, currentVersion)){
													fireBaseUpdateButton.setVisibility(View.VISIBLE);
													fireBaseUpdateButton.setText("UPDATE YOUR APPLICATION");
													fireBaseUpdateButton.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View view) {
															if(hasPermissions()){
																new frontInstallApplication(SettingActivity.this).execute(fireBaseAppUrl);
															}else {
																requestFireBaseUpdatePerms();
															}
														}
													});
												}else {
													Toast.makeText(SettingActivity.this, "No latest version available...", Toast.LENGTH_SHORT).show();
												}
											}
										}
									});
						}
					});
					dialog_mac.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ChangeUserMac();
						}
					});
					try {
						dialog.show();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * True when the offered version is above the installed one, compared number by number, so
	 * 1.10 is above 1.9 and 1.0.1 above 1.0.
	 */
	static boolean isNewerVersion(String installed, String offered) {
		String[] a = installed.split("\\."), b = offered.split("\\.");
		// A part that is missing counts as 0, so 1.2 against 1.2.0 compares as equal and returns
		// false. The first part that differs decides the result: 1.9 against 1.10 stops at 9
		// versus 10.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y)
				return y > x;
		}
		return false;
	}
	/**
	 * Stores the trimmed text under uniquemacidis in the Preferences file. It does not change this
	 * screen's macId, which was read from the network interfaces in onCreate.
	 */
	public void ChangeUserMac(){
		try{
			final Dialog macDialog = new Dialog(this);
			LayoutInflater inflater = getLayoutInflater();
			View convertView = inflater.inflate(R.layout.custom_change_mac, null);
			final EditText macET = (EditText) convertView.findViewById(R.id.mac_et);
			Button button = (Button) convertView.findViewById(R.id.req_send_button);
			macDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			macDialog.setContentView(convertView);
			try {
				macDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			}catch (Exception e){
				e.printStackTrace();
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if ((macET.getText().toString().equals("")) || (macET.getText().toString().isEmpty())){
						Toast.makeText(SettingActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
					}else {
						SharedPreferences.Editor editor =  getSharedPreferences(Tv_Style_Pref, MODE_PRIVATE).edit();
						editor.putString("uniquemacidis", macET.getText().toString().trim());
						editor.commit();
						Toast.makeText(SettingActivity.this, "Mac Successfully changed", Toast.LENGTH_SHORT).show();
						if (macDialog.isShowing()){
							macDialog.dismiss();
						}
					}
				}
			});
			macDialog.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Downloads an APK from the URL given to execute and then opens the package installer. A
	 * horizontal, non-cancelable progress dialog is shown from onPreExecute until onPostExecute,
	 * with the label built from the activity's byte counters.
	 */
	class frontInstallApplication extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		Context icont;
		public frontInstallApplication(Context c){
			this.icont = c;
		}
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(icont);
			dialog.setMessage("Downloading..");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(100);
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
					Log.d(TAG, "onDismiss: called.");
				}
			});
			try{
				dialog.show();
			}catch (Exception e){}
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... fileURL) {   // Here you download the Apk file From server using Server Url

			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(fileURL[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				// An unknown length (-1) returns shut before any file is written, since the
				// percentage below divides by the total.
				filesize = urlConnection.getContentLength();
				if (urlConnection.getContentLength() == -1) {
					return "shut";
				} else {
					// The app's own folder, where no other app can replace the APK before it is installed.
					String pathD = getFilesDir() + "/download/";
					Log.d("app Path", pathD);
					File folderpathD = new File(pathD);
					folderpathD.mkdirs();
					// Uses a fixed name, so each download replaces the previous APK. clearAllData
					// removes it again.
					File file = new File(folderpathD, "vodstudio.apk");
					if (file.exists()) {
						file.delete();
					}
					try (FileOutputStream fileOutput = new FileOutputStream(file);
						 InputStream inputStream = urlConnection.getInputStream()) {
						long totalSize = urlConnection.getContentLength();
						long downloadedSize = 0;
						byte[] buffer = new byte[1024];
						int bufferLength = 0;
						downloadedsize = 0;
						while ((bufferLength = inputStream.read(buffer)) != -1) {

							if (isCancelled()) {
								break;
							} else {
								downloadedSize += bufferLength;
								downloadedsize += bufferLength;
								// The math is done in long before the cast, so large files do not
								// overflow. For example, 524288 bytes of 2097152 gives 52428800 /
								// 2097152 = 25.
								int progress = (int) ((downloadedSize * 100) / totalSize);
								publishProgress("" + progress);
								fileOutput.write(buffer, 0, bufferLength);
							}

						}
					}

					if (!isCancelled()) {
						// From Android N on, a file URI cannot be passed to another app, so the
						// APK is shared through the FileProvider authority with a read grant. The
						// authority must match the provider declared for this package.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							Uri uri = FileProvider.getUriForFile(SettingActivity.this, "com.rallerel.lilootv.provider", new File(pathD + "vodstudio.apk"));
							install.setDataAndType(uri, "application/vnd.android.package-archive");
							install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							startActivity(install);

						} else {
							// The installer reads the file itself, so it may read, not write, it.
							folderpathD.setExecutable(true, false);
							file.setReadable(true, false);
							Uri apkUri = Uri.fromFile(new File(pathD, "vodstudio.apk"));
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}

					// The folder path is returned as the success value. Any exception, including a
					// bad URL or a failed write, returns null instead.
					return pathD;
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (urlConnection != null)
					urlConnection.disconnect();
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			try{
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}catch (Exception e){
				Log.d("Bala", "exception in oncancelled of asynk " + e.getLocalizedMessage());
			}
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			dialog.setProgressNumberFormat(SettingActivity.bytes2String(downloadedsize) + "/"
					+ SettingActivity.bytes2String(filesize));
			dialog.setProgress(Integer.parseInt(progress[0]));
		}


		@Override
		protected void onPostExecute(String downloadPath) {
			try{
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}catch (Exception e){
				Log.d("Bala", "Exception in on post execute . " + e.getLocalizedMessage());
			}
			// null, the text null, an empty string and shut all show the same failure toast. A
			// folder path shows nothing more, because the installer has already been started.
			if (downloadPath != null && !downloadPath.equalsIgnoreCase("null") && !downloadPath.isEmpty()) {
				if (downloadPath != null && downloadPath.equals("shut")) {
					Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(icont, "Sorry, Application cannot be downloaded at the moment !!!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Picks the largest unit that keeps the value at or above 1, with at most two decimals. For
	 * example, 500 gives 500 Byte(s), 1536 gives 1.5 KB, and 1572864 gives 1.5 MB. DecimalFormat
	 * groups digits by locale, so 1048575 bytes rounds to 1,024 KB in an English locale.
	 */
	public static String bytes2String(long sizeInBytes) {
		NumberFormat nf = new DecimalFormat();
		nf.setMaximumFractionDigits(2);
		try {
			if (sizeInBytes < SPACE_KB) {
				return nf.format(sizeInBytes) + " Byte(s)";
			} else if (sizeInBytes < SPACE_MB) {
				return nf.format(sizeInBytes / SPACE_KB) + " KB";
			} else if (sizeInBytes < SPACE_GB) {
				return nf.format(sizeInBytes / SPACE_MB) + " MB";
			} else if (sizeInBytes < SPACE_TB) {
				return nf.format(sizeInBytes / SPACE_GB) + " GB";
			} else {
				return nf.format(sizeInBytes / SPACE_TB) + " TB";
			}
		} catch (Exception e) {
			return sizeInBytes + " Byte(s)";
		}
	}
	@Override
	public void onApplyPin(String pin) {
		if (pin.equalsIgnoreCase(StalkerProtocol.getParentPassword())) {
			changeCategorySetting();
		}
	}
	@Override
	public void onCancelPin() {

	}
	public class getParentPassInfoTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try{
				StalkerProtocol.getSettingsInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
			}catch (Exception e){
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
		}
	}
	/**
	 * Takes the current password, the new one and its confirmation, and remembers the new one. A
	 * reply that is non-null, non-empty and not error stores it through
	 * StalkerProtocol.setParentPassword, which onApplyPin compares against afterwards. Any other
	 * reply gives no message.
	 */
	public class sendParentPassInfoTask extends AsyncTask<String, String, String> {
		String newPass = "";
		@Override
		protected String doInBackground(String... params) {
			try{
				newPass = params[1];
				return StalkerProtocol.sendParentPassInfo(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), params[0], params[1], params[2]);
			}catch (Exception e){
				e.printStackTrace();
				return "";
			}
		}

		@Override
		protected void onPostExecute(String s) {
			if (s != null && !s.isEmpty() && !s.equals("error")) {
				StalkerProtocol.setParentPassword(newPass);
				Toast.makeText(SettingActivity.this, "Password Successfully changed.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
