/*
 * Drives a live-TV screen with a category list, a channel list, a short program guide and an
 * embedded IjkVideoView player that can switch to fullscreen. Categories and pages of channels are
 * fetched in the background through a queue (downloadMovieList, dequeueDownload,
 * DownloadMovieList). The results go into the static ChannelManager data and into currentChannels,
 * the vector whose indexes the row clicks, next, previous and the PIN dialog all use. Playback
 * goes through playChannel, which either plays the stream URL directly or first resolves a
 * temporary link on a worker thread and finishes in asyncTune on the UI thread. Player callbacks
 * post replayRunnable on reconnectHandler so that a stalled, failed or ended stream restarts, and
 * self-reposting runnables hide the fullscreen controls and the info panel and refresh stale EPG
 * data. Favourites are kept in a FavouriteDB, sent to the server as a comma-joined id list and
 * read back into currentChannels.
 */
package com.rallerel.lilootv;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Implements PinListener so the PinDialog opened for a censored channel reports back through
 * onApplyPin or onCancelPin. Most state lives in package-private fields shared by the listeners,
 * runnables and inner classes below, and every view is looked up once in onCreate.
 */
public class MobileChannelListActivity extends Activity implements PinListener {
    static MobileChannelListActivity currentInstance = null;
    /**
     * The channel last handed to the player by playChannel or asyncTune. replayRunnable, onResume,
     * onActivityResult and the end-of-list cases of next and previous play it again, and
     * timerNumber refreshes its guide.
     */
    Channel playingChannel;
    final String TAG = "MobileChannelListAc";
    IjkVideoView videoView;
    /**
     * Screen size in pixels, filled in onCreate and read through getScreenWidth and
     * getScreenHeight. Values close to common sizes are snapped to them: for example, a height of
     * 1200 becomes 1080 and a width of 1300 becomes 1280.
     */
    static int displayWidth, displayHeight;
    /**
     * The channels behind the rows of chanList, indexed by row position. Category clicks refill it
     * from cached data, DownloadMovieList appends later pages from its background thread while the
     * same category is shown, and getAllFavChannelsTask swaps in its own vector for the
     * favourites. Next, previous and the PIN dialog index into it too, so it has to stay in step
     * with what the list displays.
     */
    Vector<Channel> currentChannels = new Vector<Channel>();
    Channel selectedChannel;
    View channelInfo;
    ImageView channelFullLogo;
    TextView channelFullText;
    TextView channelFullProgram;
    TextView channelFullNumber;
    TextView currentChannelText;
    static boolean isConnecting = false;
    static boolean isConnectRead = false;
    protected boolean isFullscreen;
    /**
     * Index into currentChannels of the channel started from the list or by next and previous. It
     * is -1 until a row is clicked, and exitFullscreen scrolls the list back to this row.
     */
    int playingChannelIndex = -1;
    ImageView next, prev;
    /**
     * Row of the censored channel that is waiting on the PIN dialog. Once the PIN matches,
     * onApplyPin plays currentChannels at this index.
     */
    int clickedChannelIndex = 0;
    LinearLayout backArrowLayout;
    ImageView backArrowIV;
    /**
     * Created on the main thread, so replayRunnable always runs there. replayRunnable is only ever
     * posted here, so one removeCallbacks call cancels every pending restart, whichever player
     * event scheduled it.
     */
    Handler reconnectHandler = new Handler();
    /**
     * Restarts whatever channel is current. It is scheduled after 20 s of buffering, 4 s after an
     * error and 200 ms after a completion without error. While the screen is paused it waits for
     * onResume.
     */
    Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                replayOnResume = true;
                return;
            }
            playChannel(playingChannel);
        }
    };
    /**
     * paused follows onPause and onResume. replayOnResume records that replayRunnable came due
     * during the pause, so onResume performs the postponed restart once.
     */
    boolean paused, replayOnResume;

    /**
     * Holds the channel id, not the displayed number, of the long-pressed row as a string. It is
     * the key added to or removed from the favourite database.
     */
    String selectedChannelNumber;

    private boolean goTofullScreenByKeyPad = false;

    /* Favourite */
    String selectedChannelName = "";
    /**
     * True while the favourites entry of the category list is chosen. It turns the long-press
     * dialog into a remove dialog and makes next and previous skip page loading. It also stops
     * DownloadMovieList from appending pages to currentChannels and lets getAllFavChannelsTask
     * publish its result.
     */
    boolean favoriteClicked;
    CustomeFavoriteAdapter customeFavoriteAdapter;
    /**
     * Set when a row is long-pressed and cleared by whichever dialog button is pressed. While it
     * is set, the row click listener returns without playing, so a click that reaches the list
     * while the dialog is open starts nothing.
     */
    boolean onLongClick = false;
    /**
     * Static, so one favourite database is opened by the first onCreate and reused by every later
     * instance of this screen.
     */
    static FavouriteDB fav;
    /**
     * When true, clicking a censored channel asks for the parent PIN. A matching PIN sets it to
     * false, so further censored channels play without asking until the next category click or
     * onCreate sets it back to true.
     */
    boolean authenticateAdult = true;

    /* Next and Prev Animation */

    Animation animationFadeOut = null, animationFadeIn = null;
    /**
     * Main-thread handler for hideButtons. Removing the pending hideButtons before posting it
     * again restarts the five-second countdown, so an earlier post cannot hide the controls early.
     */
    Handler handler = null;



    /**
     * Fades out and hides the fullscreen controls: next, previous and the back arrow. Once
     * fullscreen has been left it does nothing, and exitFullscreen hides the same three views
     * itself.
     */
    private Runnable hideButtons = new Runnable() {
        @Override
        public void run() {
            Log.d("LEE", "here");
            if (isFullscreen) {
                next.startAnimation(animationFadeOut);
                prev.startAnimation(animationFadeOut);
                backArrowLayout.startAnimation(animationFadeOut);

                next.setVisibility(View.GONE);
                prev.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Asks ConnectivityManager for the active network and returns false when there is none or it
     * is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Stretches the video view over its parent with no margins, gives it focus and shows the
     * channel info panel. If the panel is already visible, only lastShowing is refreshed so the
     * running channelInfoTimer keeps it up longer; otherwise a new timer chain is started. The
     * panel is hidden on the first one-second check that finds more than 5000 ms since
     * lastShowing, so it stays up about five to six seconds. The next and previous buttons are not
     * shown here; the video touch listener shows them.
     */
    void enterFullscreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

        layout.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layout.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layout.alignWithParent = true;
        layout.leftMargin = 0;
        layout.topMargin = 0;
        layout.rightMargin = 0;
        videoView.setLayoutParams(layout);
        videoView.setFocusable(true);
        videoView.requestFocus();

        isFullscreen = true;

        if (channelInfo.getVisibility() == View.VISIBLE) {
            lastShowing = SystemClock.uptimeMillis();
        } else {
            dismissChannelInfoLayout = false;
            Handler h = new Handler();
            h.postDelayed(channelInfoTimer, 1000);
            lastShowing = SystemClock.uptimeMillis();
            channelInfo.setVisibility(View.VISIBLE);
        }

    }

    /**
     * When true, playChannel and asyncTune switch to fullscreen after starting playback, and both
     * reset it to false afterwards.
     */
    boolean playInFullscreen;

    public static MobileChannelListActivity getInstance() {
        return currentInstance;
    }

    int videoWidth;
    int videoHeight;

    RelativeLayout mainBack;
    boolean sizeKnown;

    String searchedMovie = null;
    String abcMovie = null;
    Category movieSearchList = new Category();

    /**
     * Sets up the window, background, display size, controls and player listeners, then clears the
     * shared channel data. It ends by queuing the first download, which fetches the categories and
     * the first page of the first category. The listeners installed here drive the rest of the
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_channel_list);

        // Hides the status bar and keeps the screen on while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            mainBack = (RelativeLayout) findViewById(R.id.main_relative_layout);

            // Glide loads the background drawable asynchronously. While it loads, or if it fails,
            // the layout gets the plain setting-background colour; onResourceReady then swaps in
            // the image.
            Glide.with(this).load(R.drawable.test7).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    mainBack.setBackground(resource);
                }

                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(MobileChannelListActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    mainBack.setBackgroundColor(ContextCompat.getColor(MobileChannelListActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });

        } catch (Exception e) {
            mainBack.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        authenticateAdult = true;
        goTofullScreenByKeyPad = false;
        clickedChannelIndex = 0;
        // Opened only when no earlier instance has created it, because the field is static.
        if (fav == null)
            fav = new FavouriteDB(this);

        favoriteClicked = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Heights from 1001 to 1399 become 1080 and heights from 651 to 799 become 720. Anything
        // else, for example 1440, is kept as measured.
        displayHeight = wm.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + displayHeight);
        if (displayHeight > 1000 && displayHeight < 1400) {
            displayHeight = 1080;
        } else if (displayHeight > 650 && displayHeight < 800) {
            displayHeight = 720;
        }
        // Widths from 1851 to 1999 become 1920 and widths from 1201 to 1349 become 1280. For
        // example, 1900 gives 1920, while 2560 stays as it is.
        displayWidth = wm.getDefaultDisplay().getWidth();

        Log.d(TAG, "Width: " + displayWidth);
        if (displayWidth > 1850 && displayWidth < 2000) {
            displayWidth = 1920;
        } else if (displayWidth > 1200 && displayWidth < 1350) {
            displayWidth = 1280;
        }
        // Starts timerNumber, which re-posts itself every second until destroying is set.
        new Handler().postDelayed(timerNumber, 1000);

        next = findViewById(R.id.next);
        prev = findViewById(R.id.prev);
        backArrowLayout = findViewById(R.id.back_arrow_layout);
        backArrowIV = findViewById(R.id.back_arrow_iv);

        // Loaded once and reused for every show and hide of the fullscreen controls.
        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        handler = new Handler();

        // Leaves fullscreen only when it is active; otherwise the click does nothing.
        backArrowIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (isFullscreen) {
                        exitFullscreen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the five-second hide countdown, so the controls stay up while the user
                // keeps stepping through channels.
                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons, 5000);

                playNextChannel();
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(hideButtons);
                handler.postDelayed(hideButtons, 5000);
                playPrevChannel();
            }
        });

        videoView = (IjkVideoView) findViewById(R.id.video_window);
        // The first touch on the small player enters fullscreen. In fullscreen, a touch either
        // fades the controls in and schedules hideButtons or, if they are already showing,
        // restarts the five-second countdown. Returning true claims the whole gesture, so the
        // listener also sees the later events of the same tap: the down event enters fullscreen
        // and a following event, now in fullscreen, shows the controls.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!isFullscreen)
                    enterFullscreen();
                else {
                    if (next.isShown()) {
                        Log.d("LEE", "it is visible");
                        handler.removeCallbacks(hideButtons);
                        handler.postDelayed(hideButtons, 5000);
                    } else {
                        next.startAnimation(animationFadeIn);
                        prev.startAnimation(animationFadeIn);
                        backArrowLayout.startAnimation(animationFadeIn);

                        next.setVisibility(View.VISIBLE);
                        prev.setVisibility(View.VISIBLE);
                        backArrowLayout.setVisibility(View.VISIBLE);

                        handler.postDelayed(hideButtons, 5000);
                    }
                }
                return true;
            }

        });



        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (ListView) findViewById(R.id.chan_list);
        shortEPG = (ListView) findViewById(R.id.short_epg);
        // Plain string adapter for the short EPG; updateShortEPG fills it with one "time - title"
        // line per program. The list is not focusable, so key navigation skips it.
        epgAdapter = new ArrayAdapter<String>(this, R.layout.text_item1);
        shortEPG.setAdapter(epgAdapter);
        shortEPG.setFocusable(false);
        currentChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelInfo = findViewById(R.id.channel_info_layout);
        channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullText = (TextView) findViewById(R.id.channel_full_name);
        channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        channelFullNumber = (TextView) findViewById(R.id.channel_full_number);


        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Layout overrides for two screen densities, in dp multiplied by metrics.density. At 480
        // dpi the density is 3.0, so the video becomes 600 x 318 px with a 1185 px left margin. At
        // 560 dpi (density 3.5) it becomes 945 x 476 px with a 1750 px left margin. Other
        // densities keep the sizes from the layout file, and exitFullscreen repeats these values
        // to restore the small window.
        if (metrics.densityDpi == 480) {

            android.view.ViewGroup.LayoutParams layoutParams = chanList.getLayoutParams();
            layoutParams.width = (int) (200 * metrics.density);
            chanList.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layout.width = (int) (200 * metrics.density);
            layout.height = (int) (106 * metrics.density);
            layout.leftMargin = (int) (395 * metrics.density);
            videoView.setLayoutParams(layout);

            RelativeLayout.LayoutParams layout1 = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            layout1.width = (int) (200 * metrics.density);
            layout1.leftMargin = (int) (395 * metrics.density);
            currentChannelText.setLayoutParams(layout1);

            RelativeLayout.LayoutParams epgLayout = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            epgLayout.width = (int) (200 * metrics.density);
            epgLayout.leftMargin = (int) (395 * metrics.density);
            shortEPG.setLayoutParams(epgLayout);
        }
        if (metrics.densityDpi == 560) {

            android.view.ViewGroup.LayoutParams layoutParams = catsList.getLayoutParams();
            layoutParams.width = (int) (190 * metrics.density);
            catsList.setLayoutParams(layoutParams);


            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            layoutParams2.width = (int) (275 * metrics.density);
            layoutParams2.leftMargin = (int) (215 * metrics.density);
            chanList.setLayoutParams(layoutParams2);

            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layout.width = (int) (270 * metrics.density);
            layout.height = (int) (136 * metrics.density);
            layout.leftMargin = (int) (500 * metrics.density);
            videoView.setLayoutParams(layout);

            RelativeLayout.LayoutParams layout1 = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            layout1.width = (int) (270 * metrics.density);
            layout1.leftMargin = (int) (500 * metrics.density);
            layout1.topMargin = (int) (190 * metrics.density);
            currentChannelText.setLayoutParams(layout1);

            RelativeLayout.LayoutParams epgLayout = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            epgLayout.width = (int) (270 * metrics.density);
            epgLayout.leftMargin = (int) (500 * metrics.density);
            epgLayout.topMargin = (int) (220 * metrics.density);
            shortEPG.setLayoutParams(epgLayout);

        }
        // The info listener is attached each time a stream is prepared. Buffering start arms a
        // 20-second restart, and the first video or audio frame or the end of buffering cancels
        // it, so only a stall lasting 20 s restarts the channel. Both actions go through
        // runOnUiThread so that reconnectHandler is only touched from the main thread.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                iMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                        switch (what) {
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                MobileChannelListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // start the countdown timer
                                        reconnectHandler.postDelayed(replayRunnable, 20000);
                                    }
                                });
                                break;

                            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                MobileChannelListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // stop the countdown timer if any
                                        reconnectHandler.removeCallbacks(replayRunnable);
                                    }
                                });
                                break;
                        }
                        Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);

                        return false;
                    }
                });
            }
        });
        // Marks the error so that a completion reported afterwards does not also schedule the 200
        // ms replay, and schedules a restart after 4 s. If the channel info panel was hidden, it
        // is shown for 2 s. playChannel clears isErrorOccured again.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                isErrorOccured = true;
                reconnectHandler.postDelayed(replayRunnable, 4000);
                if (channelInfo.getVisibility() == View.GONE) {
                    channelInfo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            channelInfo.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);

                MobileChannelListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 3000);
                    }
                });

                return false;
            }
        });

        // A stream that ends without an earlier error is restarted after 200 ms. After an error,
        // the 4-second restart from onError is the only one.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Log.d("CHANNEL", "\n\n========= onCompletion");
                if (!isErrorOccured) {
                    reconnectHandler.postDelayed(replayRunnable, 200);
                }
            }
        });


        // Empties the shared static channel and category data so this screen starts from nothing.
        // The downloadMovieList(null, 0, 1) call at the end of onCreate refills it.
        ChannelManager.channelList.clear();
        ChannelManager.categories.clear();

        Category.clear();
        Channel.clear();
        vod_name = (TextView) findViewById(R.id.vod_name);
        vod_logo = (ImageView) findViewById(R.id.vod_logo);
        catsList = (ListView) findViewById(R.id.cat_list);
        chanList = (ListView) findViewById(R.id.chan_list);
        // Rows map to categories with an offset: row 0 is the first category, row 1 is the
        // favourites entry, and each row n from 2 on is category n - 1, so row 3 opens
        // getCategories().get(2). Clicks are ignored until the category list has been filled and
        // while in fullscreen.
        catsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (catsListEmpty) {
                    // categories are not loaded yet
                } else {
                    if (isFullscreen)
                        return;
                    try {
                        authenticateAdult = true;
                        // currentChannels is emptied first and then refilled from whatever is
                        // already cached for the chosen category, so row positions line up with
                        // the adapter from the start.
                        currentChannels.clear();
                        if (position == 0) {
                            favoriteClicked = false;
                            Category cat = ChannelManager.getCategories().get(position);

                            Log.d(TAG, "onItemClick: " + cat.getId() + " " + cat.getTitle() + " " + position);

                            if (adapter == null)
                                adapter = new MovieAdapter(MobileChannelListActivity.this);
                            adapter.setCategory(cat);

                            // A category whose id is "*" keeps its channels in ChannelManager's
                            // shared list instead of in the category itself.
                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (cat != null) {
                                    if (ChannelManager.getChannelList().size() > 0) {
                                        currentChannels.addAll(ChannelManager.getChannelList());
                                    }
                                }
                            } else {
                                if (cat != null) {
                                    if (cat.getChannels().size() > 0) {
                                        currentChannels.addAll(cat.getChannels());
                                    }
                                }
                            }

                            // Queues the first page when the cache holds less than one page or the
                            // total is still unknown (0). With a page size of 14 and 5 cached
                            // channels, the range 0 to 1 is fetched. With 14 or more cached,
                            // nothing is fetched here, and later pages load as rows are drawn.
                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (ChannelManager.getChannelList().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            } else {
                                if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            }
                            adapter.notifyDataSetChanged();

                            // Setting the adapter again makes the list rebuild its rows for the
                            // new category's count.
                            chanList.setAdapter(adapter);

                        } else if (position == 1) {

                            try {
                                Log.d(TAG, "onItemClick: favorite category....");
                                // The old rows are removed at once. getAllFavChannelsTask fills
                                // currentChannels and sets its own adapter when the server
                                // answers, but only if the favourites are still selected.
                                favoriteClicked = true;

                                chanList.setAdapter(null);
                                (new getAllFavChannelsTask()).execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            favoriteClicked = false;
                            Category cat = ChannelManager.getCategories().get(position - 1);

                            Log.d(TAG, "onItemClick: " + cat.getId() + " " + cat.getTitle() + " " + position);

                            if (adapter == null)
                                adapter = new MovieAdapter(MobileChannelListActivity.this);
                            adapter.setCategory(cat);

                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (cat != null) {
                                    if (ChannelManager.getChannelList().size() > 0) {
                                        currentChannels.addAll(ChannelManager.getChannelList());
                                    }
                                }
                            } else {
                                if (cat != null) {
                                    if (cat.getChannels().size() > 0) {
                                        currentChannels.addAll(cat.getChannels());
                                    }
                                }
                            }

                            if (cat.getId().equalsIgnoreCase("*")) {
                                if (ChannelManager.getChannelList().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            } else {
                                if (cat.getTotalItems() == 0 || cat.getChannels().size() < cat.getMaxPageItems()) {
                                    downloadMovieList(cat, 0, 1);
                                }
                            }
                            adapter.notifyDataSetChanged();

                            chanList.setAdapter(adapter);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Row positions index currentChannels directly. In fullscreen a click only returns to the
        // small window, and clicks are ignored while a long-press dialog is open.
        chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if (isFullscreen) {
                        exitFullscreen();
                        return;
                    }
                    if (onLongClick) return;

                    Channel ch = currentChannels.get(i);
                    playingChannelIndex = i;

                    // Clicking the channel that is already playing goes fullscreen instead of restarting it.
                    if (ch != null && playingChannel != null
                            && (playingChannel.channelNumber() != null && playingChannel.channelNumber().equalsIgnoreCase(ch.channelNumber()) && playingChannel.channelName().toLowerCase().contains(ch.channelName().toLowerCase())
                            || playingChannel.channelName().equalsIgnoreCase(ch.channelName()))) {

                        // A match needs equal numbers with the playing name containing the clicked
                        // name, or equal names, both ignoring case. If the player is not playing,
                        // start is called on the current stream rather than reloading it.
                        if (videoView.isPlaying()) {
                            enterFullscreen();
                        } else
                            videoView.start();
                        return;
                    }
                    Log.d("Bala", "ijkVideoView Starts ");
                    // Censored channels need the parent PIN unless one was already accepted in
                    // this category. The row is remembered for onApplyPin, and playback waits for
                    // the dialog.
                    if (ch.isCensored() && authenticateAdult) {
                        clickedChannelIndex = i;
                        PinDialog pin = new PinDialog(MobileChannelListActivity.this, MobileChannelListActivity.this);
                        pin.show();
                    } else {
                        playChannel(ch);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Opens a confirm dialog for the long-pressed channel: remove when the favourites are
        // shown, add otherwise. The channel's id, not its number, is what goes to the favourite
        // database. Returning false leaves the long press unconsumed.
        chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                onLongClick = true;
                Channel ch = currentChannels.get(i);

                selectedChannelName = ch.channelName();
                selectedChannelNumber = String.valueOf(ch.channelId());

                Log.d(TAG, "onItemLongClick: " + ch.channelId());

                AlertDialog alertDialog = new AlertDialog.Builder(MobileChannelListActivity.this, R.style.AlertDialogTheme).create();
                if (favoriteClicked) {
                    alertDialog.setTitle("Remove Channel");
                    alertDialog.setMessage("Do you want to remove channel " + selectedChannelName + " from Favorite?");
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Remove", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // After the removal, the remaining ids are joined with commas and the
                            // trailing comma is cut off, so ids 12 and 40 are sent as "12,40". An
                            // empty set is sent as an empty string, because cutting the last
                            // character of an empty string would throw. The favourites are then
                            // fetched again to rebuild the list; AsyncTask.execute runs tasks one
                            // at a time on its default serial executor, so the send finishes
                            // before the fetch starts.
                            fav.removeChannel(selectedChannelNumber);
                            String chString = "";
                            Iterator itr = fav.allChannels().iterator();
                            while (itr.hasNext()) {
                                String key = (String) itr.next();
                                chString += key + ",";
                            }

                            if (chString.isEmpty()) {
                                (new sendFavChannelsInfoTask()).execute("");
                                (new getAllFavChannelsTask()).execute();
                            } else {
                                Log.d(TAG, "onClick: " + chString.substring(0, chString.length() - 1));
                                (new sendFavChannelsInfoTask()).execute(chString.substring(0, chString.length() - 1));
                                (new getAllFavChannelsTask()).execute();
                            }
                            onLongClick = false;

                        }
                    });

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onLongClick = false;
                        }
                    });
                    alertDialog.show();
                } else {
                    alertDialog.setTitle("Add Channel");
                    alertDialog.setMessage("Do you want to add channel " + selectedChannelName + " to Favourite?");
                    alertDialog.setCancelable(false);
                    // Adding an id that is already stored only shows a toast. After an add the set
                    // holds at least one id, so trimming the trailing comma always works here.
                    // Only the updated list is sent; the channel list is not refreshed, because
                    // the favourites are not the list being shown.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Add", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (fav.allChannels().contains(selectedChannelNumber)) {
                                Toast.makeText(getBaseContext(), "Channel Already Added.", Toast.LENGTH_LONG).show();
                            } else {
                                fav.addChannel(selectedChannelNumber);
                                String ch = "";
                                Iterator itr = fav.allChannels().iterator();
                                while (itr.hasNext()) {
                                    String key = (String) itr.next();
                                    ch +=(key + ",");
                                }

                                Log.d(TAG, "onClick: " + ch.substring(0, ch.length() - 1));
                                (new sendFavChannelsInfoTask()).execute(ch.substring(0, ch.length() - 1));
                            }
                            onLongClick = false;

                        }
                    });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onLongClick = false;

                        }
                    });
                    alertDialog.show();
                }

                return false;
            }
        });


        // With no category, the task fetches the category list and then the first page of the
        // first category. Everything after that comes from row clicks and from rows that need
        // pages not yet loaded.
        downloadMovieList(null, 0, 1);
        destroying = false;


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                        || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // the system bars are visible
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 2000);

                }
            }
        });

    }

    /**
     * Restores the small-window layout and hands focus back to the channel list. The 480 and 560
     * dpi branches reuse the onCreate sizes and add a 50 dp top margin to the video. Every other
     * density gets a 230 x 116 dp video 430 dp from the left (460 x 232 px at an 860 px margin
     * with density 2.0) and also hides the channel info panel. The fullscreen controls are hidden
     * last.
     */
    void exitFullscreen() {
        // Scrolls the list back to the playing row unless fullscreen was entered from the keypad.
        if (!goTofullScreenByKeyPad)
            chanList.setSelection(playingChannelIndex);

        goTofullScreenByKeyPad = false;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (metrics.densityDpi == 480) {
            android.view.ViewGroup.LayoutParams layoutParams = chanList.getLayoutParams();
            layoutParams.width = (int) (200 * metrics.density);
            chanList.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layout.width = (int) (200 * metrics.density);
            layout.height = (int) (106 * metrics.density);
            layout.leftMargin = (int) (395 * metrics.density);
            layout.topMargin = (int) (50 * metrics.density);
            videoView.setLayoutParams(layout);

            RelativeLayout.LayoutParams layout1 = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            layout1.width = (int) (200 * metrics.density);
            layout1.leftMargin = (int) (395 * metrics.density);
            currentChannelText.setLayoutParams(layout1);

            RelativeLayout.LayoutParams epgLayout = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            epgLayout.width = (int) (200 * metrics.density);
            epgLayout.leftMargin = (int) (395 * metrics.density);
            shortEPG.setLayoutParams(epgLayout);
        } else if (metrics.densityDpi == 560) {

            android.view.ViewGroup.LayoutParams layoutParams = catsList.getLayoutParams();
            layoutParams.width = (int) (190 * metrics.density);
            catsList.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) chanList.getLayoutParams();
            layoutParams2.width = (int) (275 * metrics.density);
            layoutParams2.leftMargin = (int) (215 * metrics.density);
            chanList.setLayoutParams(layoutParams2);

            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layout.width = (int) (270 * metrics.density);
            layout.height = (int) (136 * metrics.density);
            layout.leftMargin = (int) (500 * metrics.density);
            layout.topMargin = (int) (50 * metrics.density);
            videoView.setLayoutParams(layout);

            RelativeLayout.LayoutParams layout1 = (RelativeLayout.LayoutParams) currentChannelText.getLayoutParams();
            layout1.width = (int) (270 * metrics.density);
            layout1.leftMargin = (int) (500 * metrics.density);
            layout1.topMargin = (int) (190 * metrics.density);
            currentChannelText.setLayoutParams(layout1);

            RelativeLayout.LayoutParams epgLayout = (RelativeLayout.LayoutParams) shortEPG.getLayoutParams();
            epgLayout.width = (int) (270 * metrics.density);
            epgLayout.leftMargin = (int) (500 * metrics.density);
            epgLayout.topMargin = (int) (220 * metrics.density);
            shortEPG.setLayoutParams(epgLayout);

        } else {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layout.width = (int) (230 * metrics.density);
            layout.height = (int) (116 * metrics.density);
            layout.leftMargin = (int) (430 * metrics.density);
            layout.topMargin = (int) (50 * metrics.density);
            channelInfo.setVisibility(View.GONE);
            videoView.setLayoutParams(layout);
        }
        // The video view gives up focus and stops being focusable, so key events go to chanList
        // again.
        videoView.clearFocus();
        videoView.setFocusable(false);


        isFullscreen = false;

        chanList.requestFocus();

        if (next != null && prev != null && backArrowLayout != null) {
            next.setVisibility(View.GONE);
            prev.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Starts a channel and updates the info panel and the guide; a null channel only clears
     * playInFullscreen. Any pending restart is cancelled first so that one scheduled for the
     * previous stream cannot replace this one. The error flag is cleared so that a later
     * completion may schedule a replay again.
     */
    void playChannel(Channel ch) {
        if (ch != null) {

            reconnectHandler.removeCallbacks(replayRunnable);
            Log.d("Bala", "inside play channel ");
            isErrorOccured = false;
            String cmd = ch.streamUrl();
            int space = cmd.indexOf(" ");
            if (space > 0)
                cmd = cmd.substring(space + 1);


            // Channels that need a temporary link resolve it on a new thread through
            // AsyncTuneRunnable, which then calls asyncTune on the UI thread. The return skips
            // everything below, including the reset of playInFullscreen, so asyncTune still sees
            // that flag.
            if (ch.useTmpLink()) {
                Log.d("Bala", "Use temp link ");
                new Thread(new AsyncTuneRunnable(this, cmd, ch)).start();
                return;
            }

            if (videoView.isPlaying())
                videoView.stopPlayback();
            Map<String, String> theHeader = new HashMap<String, String>();
            // The same two request headers are used in asyncTune; the player sends them with the
            // stream request.
            theHeader.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            theHeader.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
            videoView.setVideoURI(Uri.parse(cmd), theHeader);
            videoView.start();
            Log.d("Bala", "ijkVideoView Actually Starts ");
            playingChannel = ch;
            currentChannelText.setText(ch.channelName());
            channelFullText.setText(ch.channelName());

            // An empty logo URL loads the placeholder drawable directly. Otherwise the placeholder
            // is shown while loading and on error.
            try {
                if (ch.logoUrl().isEmpty()) {
                    Picasso.with(this)
                            .load(R.drawable.placefinal2)
                            .into(channelFullLogo);
                } else {
                    Picasso.with(this)
                            .load(ch.logoUrl())
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelFullLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            channelFullNumber.setText(ch.channelNumber());
            if (playInFullscreen)
                enterFullscreen();
            Log.d("Bala", "at the end of play channel ");

            // The guide is fetched again when the channel has none or when its EPG was created
            // more than 5 minutes (300,000 ms) ago. An EPG created 6 minutes ago (360,000 ms) is
            // refetched, while one created 2 minutes ago is shown from the cache at once.
            if (ch.epg != null) {
                if (System.currentTimeMillis() - ch.epg.getCreated().getTime() > 5 * 60 * 1000) {
                    Thread t = new Thread(new FetchShortEpgRunnable(this, ch.channelId() + "", ch));
                    t.start();
                } else {
                    updateShortEPG(ch.epg);
                }
            } else {
                Thread t = new Thread(new FetchShortEpgRunnable(this, ch.channelId() + "", ch));
                t.start();
            }
        }
        playInFullscreen = false;
    }


    /**
     * Moves to the next row of currentChannels and plays it; at the last row it restarts the
     * current channel instead. In fullscreen it then shows the channel info panel, or extends it,
     * the same way enterFullscreen does. Any exception is only logged.
     */
    void playNextChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex + 1 < currentChannels.size()) {
                    playingChannelIndex++;
                    videoView.stopPlayback();
                    playChannel(currentChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                if (playingChannelIndex + 1 < currentChannels.size()) {
                    playingChannelIndex++;
                    Log.d(TAG, "playNextChannel: " + playingChannelIndex + " " + currentCategory.getMaxPageItems());
                    Log.d(TAG, "playNextChannel: " + currentCategory.getTitle() + " " + currentChannels.size() + " " + currentCategory.getTotalItems());
                    // load the next page when the last loaded channel is reached
                    if (currentChannels.size() < currentCategory.getTotalItems() && (playingChannelIndex + 1) == currentChannels.size()) {
                        // The page number is the next row divided by the page size. With 14 per
                        // page, 14 rows loaded and 30 in total, stepping from row 12 to row 13
                        // gives row 14 and page 14 / 14 = 1, so the range 1 to 2 is queued. Its
                        // channels arrive later and are appended to currentChannels, which makes
                        // row 14 reachable on the next step.
                        int index = playingChannelIndex + 1;

                        Log.d(TAG, "playNextChannel: load data..... " + index + " " + currentCategory.getMaxPageItems());
                        int start = index / currentCategory.getMaxPageItems();
                        downloadMovieList(currentCategory, start, start + 1);
                    }

                    // The old stream is stopped before playChannel loads the new one.
                    videoView.stopPlayback();
                    playChannel(currentChannels.get(playingChannelIndex));

                } else {
                    playChannel(playingChannel);
                }
            }

            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    Handler h = new Handler();
                    h.postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like playNextChannel, but without page loading. At row 0, or at -1 before any row was
     * clicked, the current channel is restarted instead.
     */
    void playPrevChannel() {
        try {
            if (favoriteClicked) {
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex--;
                    videoView.stopPlayback();
                    playChannel(currentChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            } else {
                if (playingChannelIndex - 1 >= 0) {
                    playingChannelIndex--;
                    videoView.stopPlayback();
                    playChannel(currentChannels.get(playingChannelIndex));
                } else {
                    playChannel(playingChannel);
                }
            }

            if (isFullscreen) {
                if (channelInfo.getVisibility() == View.VISIBLE) {
                    lastShowing = SystemClock.uptimeMillis();
                } else {
                    dismissChannelInfoLayout = false;
                    Handler h = new Handler();
                    h.postDelayed(channelInfoTimer, 1000);
                    lastShowing = SystemClock.uptimeMillis();
                    channelInfo.setVisibility(View.VISIBLE);
                }
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Refills the guide list with one line per program and returns the first program's title,
     * which also goes into the info panel. Each time is split on spaces and its second part is
     * shown, so a time whose second part is 20:00 and a program called News give "20:00 - News".
     * An empty program list returns null and clears the program text. Any exception, such as a
     * time without a space, leaves the list partly filled and returns an empty string.
     */
    String updateShortEPG(ChannelEPG epg) {
        try {
            Vector<ChannelEPG.Program> programList = epg.getPrograms();
            String currentProgram = null;
            epgAdapter.clear();
            int i = 0;
            for (ChannelEPG.Program p : programList) {
                String tempSplit[] = p.time.split(" ");
                epgAdapter.add(tempSplit[1] + " - " + p.name);
                if (i == 0)
                    currentProgram = p.name;
                i++;
            }
            epgAdapter.notifyDataSetChanged();
            shortEPG.invalidate();

            if (channelFullProgram != null && currentProgram != null)
                channelFullProgram.setText(currentProgram);
            else
                channelFullProgram.setText("");

            return currentProgram;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    MovieAdapter adapter;
    Category currentCategory;
    ListView catsList;
    ListView chanList;
    ListView shortEPG;
    ArrayAdapter<String> epgAdapter;
    TextView vod_name;
    ImageView vod_logo;
    Category lastCat;
    int lastIdx;
    /**
     * Uptime in ms when the channel info panel was last shown or refreshed; channelInfoTimer
     * measures the 5-second display time from it.
     */
    long lastShowing;
    /**
     * Set by channelInfoTimer when it hides the panel, which ends its chain of re-posts. It is
     * cleared whenever a new chain is started.
     */
    boolean dismissChannelInfoLayout = false;
    /**
     * Checks once a second whether more than 5000 ms have passed since lastShowing and, if so,
     * hides the channel info panel; otherwise it posts itself again. Refreshing lastShowing while
     * it runs therefore extends the display without starting a second chain.
     */
    Runnable channelInfoTimer = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastShowing > 5000) {
                    dismissChannelInfoLayout = true;
                    if (channelInfo != null) {
                        channelInfo.setVisibility(View.GONE);
                    }
                } else if (!dismissChannelInfoLayout) {
                    Handler h = new Handler();
                    h.postDelayed(channelInfoTimer, 1000);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set in onDestroy. It ends the timerNumber chain and makes onMovieListDownloaded ignore
     * results that arrive afterwards.
     */
    boolean destroying;
    /**
     * First-in, first-out queue of requested downloads. The head stays in the list while its task
     * runs and is removed only in onMovieListDownloaded, so the duplicate check in
     * downloadMovieList also covers the request that is running.
     */
    List<DownloadItem> downloads = new ArrayList<DownloadItem>();
    /**
     * True from the start of a download until onMovieListDownloaded. While it is set,
     * dequeueDownload starts nothing, so only one DownloadMovieList runs at a time;
     * onMoviesListUpdate also uses it to decide whether to refresh the channel rows.
     */
    boolean gettingMovieList = false;
    DownloadMovieList currentDownloadTask;
    Thread currentDownloadThread;
    AlertDialog downDialog;

    /**
     * Set by the player's error listener and cleared by playChannel. While it is set, a completion
     * does not schedule the 200 ms replay.
     */
    boolean isErrorOccured = false;

    /**
     * Static, so callers need no reference to the activity; it returns 0 until onCreate has run.
     */
    public static int getScreenWidth() {
        return displayWidth;
    }

    public static int getScreenHeight() {
        return displayHeight;
    }

    /**
     * Request code 100 reloads the categories, but only if none are cached. Request code 7
     * restarts the playing channel. Other codes are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 100) {
            if (ChannelManager.getCategories().isEmpty()) {
                downloadMovieList(null, 0, 1);
            }
        }
        if (requestCode == 7) {
            playChannel(playingChannel);
        }
    }

    /**
     * Updates the static connection flag and resets isConnectRead to false.
     */
    public void setConnecting(boolean isConnecting) {
        MobileChannelListActivity.isConnecting = isConnecting;
        isConnectRead = false;
    }

    /**
     * Search and menu keys are swallowed. Back in fullscreen returns to the small window instead
     * of closing the activity. Every other key, including back outside fullscreen, goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (isFullscreen) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    exitFullscreen();
                    return true;
                }
            }

        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Adds a category page range to the queue unless an equal request is already queued or
     * running, then tries to start the queue. Rows redrawn for the same missing page, for example
     * three rows that all fall in page 2, therefore queue it only once. A null category stands for
     * the category list itself.
     */
    public void downloadMovieList(Category cat, int start, int end) {
        DownloadItem curDI = new DownloadItem(cat, start, end);
        boolean found = false;
        for (DownloadItem di : downloads) {
            if (di.equals(curDI)) {
                found = true;
                Log.d("downloads", "found same download item " + start + " " + end);
                break;
            }
        }

        if (!found) {
            downloads.add(curDI);
        }

        Log.d(TAG, "downloadMovieList: called");
        dequeueDownload();
    }

    /**
     * Starts the task for the head of the queue if nothing is running; the head is not removed
     * here. onMovieListDownloaded removes it and calls this method again, so queued requests run
     * one after another. Cancel on the previous task only sets its flag, which ends that task's
     * retry loop.
     */
    void dequeueDownload() {
        if (downloads.isEmpty() || gettingMovieList) {
            return;
        }

        DownloadItem di = downloads.get(0);
        gettingMovieList = true;
        if (currentDownloadTask != null)
            currentDownloadTask.Cancel();
        Log.d(TAG, "dequeueDownload: ");
        currentDownloadTask = new DownloadMovieList(this, di.cat, di.start, di.end);
        currentDownloadTask.execute();
    }


    /**
     * A queued download request; start and end are the page range handed to the channel request.
     */
    class DownloadItem {
        public Category cat;
        public int start, end;

        public DownloadItem(Category cat, int start, int end) {
            this.cat = cat;
            this.start = start;
            this.end = end;
        }

        /**
         * Two requests without a category are equal whatever their range. Two with categories are
         * equal when the ids match ignoring case and both start and end match. A null category
         * never matches a non-null one.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DownloadItem) {
                DownloadItem di = (DownloadItem) obj;
                if (di.cat == null && cat == null)
                    return true;

                if (di.cat != null && cat != null) {
                    if (di.cat.getId().equalsIgnoreCase(cat.getId()) && di.start == start && di.end == end)
                        return true;
                } else
                    return false;
            }
            return false;
        }
    }

    /**
     * Background task that obtains a temporary stream link for cmd and passes it to asyncTune on
     * the UI thread, following the same steps as AsyncTuneRunnable.
     */
    class AsyncTune extends AsyncTask<String, String, String> {
        MobileChannelListActivity context;
        String cmd;
        Channel ch;
        String streamUrl;

        public AsyncTune(MobileChannelListActivity con, String cmd, Channel ch) {
            context = con;
            this.cmd = cmd;
            this.ch = ch;

        }

        /**
         * Fetches a new token when none exists or after a 403. A profile check result of 2 with
         * stored credentials triggers a login and a second check, and any result other than 0 ends
         * the loop with an empty URL. A 403 on the link request is retried once: the first 403
         * sets the counter to 1 and retries, and a second sets it to 2 and stops.
         */
        @Override
        protected String doInBackground(String... args) {
            streamUrl = "";
            boolean retry = false;
            int error403Counter = 0;
            do {
                if (StalkerThread.getAuth() == null || retry) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (res == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        else
                            break;
                    }
                    if (res != 0)
                        break;
                }
                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                retry = false;
                if (StalkerProtocol.getLastError() == 403) {
                    if (++error403Counter < 2)
                        retry = true;
                }
            } while (retry);


            return streamUrl;
        }

        @Override
        protected final void onPostExecute(final String done) {
            context.asyncTune(ch, streamUrl);
        }
    }

    /**
     * Plays the URL from a temporary-link request, on the UI thread. If the protocol reports a
     * non-zero last error, an error dialog is shown instead and nothing plays. On success it
     * updates the same views as playChannel (with the logo resized to 60 x 60), records the
     * channel name as the last played one in ServerDatabase and enters fullscreen if that was
     * requested.
     */
    public void asyncTune(Channel ch, String streamUrl) {

        if (videoView.isPlaying())
            videoView.stopPlayback();


        int stat = StalkerProtocol.getLastError();
        if (stat != 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Cannot Play at this time. please try later.");
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            // An exception from show is ignored, and the method still returns without playing.
            try {
                alertDialog.show();
            } catch (Exception e) {

            }
            playInFullscreen = false;
            return;
        }
        Map<String, String> theHeader = new HashMap<String, String>();
        theHeader.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
        theHeader.put("X-User-Agent", "Model: MAG250; Link: Ethernet");
        videoView.setVideoURI(Uri.parse(streamUrl), theHeader);

        videoView.start();
        playingChannel = ch;
        currentChannelText.setText(ch.channelName());
        channelFullText.setText(ch.channelName());

        try {
            if (ch.logoUrl().isEmpty()) {
                Picasso.with(this)
                        .load(R.drawable.placefinal2)
                        .resize(60, 60)
                        .into(channelFullLogo);
            } else {
                Picasso.with(this)
                        .load(ch.logoUrl())
                        .resize(60, 60)
                        .placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2)
                        .into(channelFullLogo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        channelFullNumber.setText(ch.channelNumber());

        ServerDatabase.getInstance().setLastPlayedChannel(playingChannel.channelName());
        if (playInFullscreen)
            enterFullscreen();
        playInFullscreen = false;
    }

    public Channel getPlayingChannel() {
        return playingChannel;
    }

    public Channel getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * Sets destroying first so that any late result is ignored. It then cancels the running
     * download with interruption and stops playback before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        destroying = true;
        if (currentDownloadTask != null) {
            currentDownloadTask.cancel(true);
        }
        currentDownloadTask = null;
        if (currentDownloadThread != null) {
            if (currentDownloadThread.isAlive())
                currentDownloadThread.stop();
        }
        currentDownloadThread = null;
        if (videoView.isPlaying())
            videoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Runs on the UI thread when a DownloadMovieList finishes. The first result creates the
     * channel adapter, either for the finished category or, after the category request, for the
     * first category; later results refresh the rows. Before KitKat the adapter is set again and
     * the list scrolled back to the last requested row, while newer versions only redraw. The
     * finished head is then removed from the queue and the next request started, and finally a
     * non-zero protocol error shows a dialog whose dismissal closes the activity.
     */
    public void onMovieListDownloaded(Category cat) {
        if (destroying)
            return;
        Log.d(TAG, "onMovieListDownloaded:");
        if (adapter == null) {
            Log.d(TAG, "onMovieListDownloaded: if");
            if (cat == null && !ChannelManager.getCategories().isEmpty())
                cat = ChannelManager.getCategories().get(0);

            if (cat != null) {
                Log.d(TAG, "onMovieListDownloaded: comes in else " + cat.getChannels().size());
                adapter = new MovieAdapter(this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);
            }
        } else {
            Log.d(TAG, "onMovieListDownloaded: else");
            adapter.notifyDataSetChanged();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                int lastId = adapter.getLastId();
                chanList.setAdapter(adapter);
                chanList.setSelection(lastId);
            } else {
                chanList.invalidate();
            }
        }
        downloads.remove(0);
        gettingMovieList = false;
        dequeueDownload();
        if (StalkerProtocol.getLastError() != 0) {
            // At most one error dialog is shown at a time, so failures while it is open are not
            // reported again. Status 1 selects the account-expired text; any other status selects
            // the connection text.
            if (errorDialog == null || !errorDialog.isShowing()) {
                if (Constants.stalkerProtocolStatus == 1) {
                    errorDialog = new AlertDialog.Builder(this).create();
                    errorDialog.setTitle("Account Expired");
                    errorDialog.setMessage("Please contact your provider.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            MobileChannelListActivity.this.finish();
                        }
                    });
                    try {
                        errorDialog.show();
                    } catch (Exception e) {

                    }
                } else {
                    errorDialog = new AlertDialog.Builder(this).create();
                    errorDialog.setTitle("Error ");
                    errorDialog.setMessage("Please make sure that your device is properly connected to Internet.\nOR \nExit dialog and go to servers option. and connect to your server again.");
                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            MobileChannelListActivity.this.finish();
                        }
                    });
                    try {
                        errorDialog.show();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Kept so that onMovieListDownloaded can tell whether an error dialog is already showing.
     */
    AlertDialog errorDialog = null;

    /**
     * Channel rows for one category. The count is the category's total on the server, not what is
     * loaded, so the list shows rows for channels not fetched yet; binding such a row queues its
     * page and shows "Loading...". A category with id "*" reads its channels from ChannelManager's
     * shared list, and any other category reads them from itself.
     */
    class MovieAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        Category cat;
        int lastId = -1;

        public MovieAdapter(Context c) {
            this.context = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setCategory(Category c) {
            cat = c;
            // Also makes this category the activity's current one, which DownloadMovieList and
            // playNextChannel use to decide where fetched pages belong.
            currentCategory = c;
        }

        public Category getCategory() {
            return cat;
        }

        public int getLastId() {
            return lastId;
        }


        public int getCount() {
            // The total reported for the category, which may be larger than the number of channels
            // held.
            return cat.getTotalItems();
        }

        /**
         * Returns null for negative positions and for rows not loaded yet; for the latter it also
         * queues the page holding the row. With 14 per page, position 20 is in page 20 / 14 = 1,
         * so the range 1 to 2 is queued.
         */
        public Object getItem(int position) {

            if (position < 0)
                return null;
            if (cat.getId().equalsIgnoreCase("*")) {
                if (position >= ChannelManager.getChannelList().size() && position < cat.getTotalItems()) {
                    Log.d(TAG, "getItem: if " + (position / cat.getMaxPageItems()));
                    downloadMovieList(cat, position / cat.getMaxPageItems(), (position / cat.getMaxPageItems()) + 1);
                    return null;
                }

                return ChannelManager.getChannelList().get(position);
            }

            if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                Log.d(TAG, "getItem: another if " + (position / cat.getMaxPageItems()));
                downloadMovieList(cat, position / cat.getMaxPageItems(), (position / cat.getMaxPageItems()) + 1);
                return null;
            }


            return cat.getChannels().get(position);


        }

        /**
         * Records the last position asked for, which the pre-KitKat refresh paths scroll back to.
         * On those versions it also calls getItem so that the missing page is queued.
         */
        public long getItemId(int position) {
            lastId = position;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getItem(lastId);
            }
            return position;
        }

        /**
         * Reuses the recycled row view when one is given. Rows past the loaded channels but within
         * the total show "Loading..." and queue their page. Loaded rows show the number and name
         * and a 60 x 60 logo, with the placeholder drawable used for an empty logo URL.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {

                view = inflater.inflate(R.layout.text_item44, parent, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.chan_name);

            ImageView movieLogo = view.findViewById(R.id.chan_logo);
            if (cat.getId().equalsIgnoreCase("*")) {
                if (position >= ChannelManager.getChannelList().size() && position < cat.getTotalItems()) {
                    Log.d(TAG, "getView: if " + position + " " + cat.getMaxPageItems());
                    downloadMovieList(cat, position / cat.getMaxPageItems(), (position / cat.getMaxPageItems()) + 1);
                    tv.setText("Loading...");
                } else {
                    Channel ch = ChannelManager.getChannelList().get(position);
                    tv.setText(ch.channelNumber() + "  " + ch.channelName());

                    try {
                        if (ch.logoUrl().isEmpty()) {
                            Picasso.with(MobileChannelListActivity.this)
                                    .load(R.drawable.placefinal2)
                                    .resize(60, 60)
                                    .into(movieLogo);
                        } else {
                            Picasso.with(MobileChannelListActivity.this)
                                    .load(ch.logoUrl())
                                    .resize(60, 60)
                                    .placeholder(R.drawable.placefinal2)
                                    .into(movieLogo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (position >= cat.getChannels().size() && position < cat.getTotalItems()) {
                    Log.d(TAG, "getView: else " + (position / cat.getMaxPageItems()));
                    downloadMovieList(cat, position / cat.getMaxPageItems(), (position / cat.getMaxPageItems()) + 1);
                    tv.setText("Loading...");
                } else {
                    Channel ch = cat.getChannels().get(position);
                    tv.setText(ch.channelNumber() + "  " + ch.channelName());

                    try {
                        if (ch.logoUrl().isEmpty()) {
                            Picasso.with(MobileChannelListActivity.this)
                                    .load(R.drawable.placefinal2)
                                    .resize(60, 60)
                                    .into(movieLogo);
                        } else {
                            Picasso.with(MobileChannelListActivity.this)
                                    .load(ch.logoUrl())
                                    .resize(60, 60)
                                    .placeholder(R.drawable.placefinal2)
                                    .into(movieLogo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            return view;

        }
    }

    /**
     * Fetches categories (when cat is null) or a channel page range. Its results go into the
     * shared lists and, while its category is the one shown, currentChannels, then back to the
     * activity on the UI thread.
     */
    class DownloadMovieList extends AsyncTask<String, String, String> {
        MobileChannelListActivity context;
        boolean canceled;
        int start, end;
        Category cat;
        /**
         * Only sets a flag that ends the retry loop. It neither interrupts a request in progress
         * nor stops onPostExecute.
         */
        public void Cancel() {
            canceled = true;
        }

        public DownloadMovieList(MobileChannelListActivity context, Category cat, int start, int end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.cat = cat;
        }

        @Override
        protected String doInBackground(String... params) {
            gettingMovieList = true;
            Log.d(TAG, "doInBackground: called");
            Vector<Category> categories;
            boolean retry = false;
            int error403Counter = 0;
            // Token handling matches AsyncTune. For the category request a 403 is retried up to
            // two times: the first and second 403 retry, and the third stops. A category page
            // request runs once, because nothing sets retry in that branch.
            do {
                if (StalkerThread.getAuth() == null || retry) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (res == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        else
                            break;
                    }
                    if (res != 0)
                        break;
                }
                retry = false;
                if (cat == null) {
                    categories = StalkerProtocol.getGenres(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth());
                    if (StalkerProtocol.getLastError() == 403) {
                        if (++error403Counter < 3)
                            retry = true;
                    }
                    // Once categories arrive, they are stored and published, so onMoviesListUpdate
                    // fills the category list on the UI thread while the same task goes on to
                    // fetch the first category's channels. An empty result ends the pass and,
                    // after a 403, tries again.
                    if (!categories.isEmpty()) {
                        ChannelManager.updateCategories(categories, context);
                        publishProgress(params);

                        Vector<Channel> channelList = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), categories.get(0), start, end);
                        // The rows shown map to currentChannels, so a page is added only while no
                        // other category or the favourites have been opened.
                        if (currentCategory == null && !favoriteClicked)
                            currentChannels.addAll(channelList);
                        Log.d(TAG, "doInBackground: if " + currentChannels.size());
                        ChannelManager.updateChannelList(channelList);
                        return null;
                    }
                } else {
                    Vector<Channel> channelList = StalkerProtocol.getChannelsOfCat(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cat, start, end);
                    if (cat == currentCategory && !favoriteClicked)
                        currentChannels.addAll(channelList);
                    Log.d(TAG, "doInBackground: else " + currentChannels.size() + " " + cat.getTitle());
                    // The channels of a category titled ALL, compared ignoring case, are also
                    // stored in ChannelManager's shared channel list.
                    if (cat.getTitle().equalsIgnoreCase("ALL")) {
                        ChannelManager.updateChannelList(channelList);
                    }
                }

            } while (retry && !canceled);

            return null;
        }

        @Override
        protected final void onProgressUpdate(final String... values) {
            // Runs on the UI thread after publishProgress, once the category list has been stored.
            context.onMoviesListUpdate(cat);
        }

        @Override
        protected final void onPostExecute(final String done) {
            // Runs on the UI thread when doInBackground returns, including after a failed pass;
            // onMovieListDownloaded then checks the protocol's last error.
            context.onMovieListDownloaded(cat);
        }
    }

    /**
     * The first call only fills the category list from ChannelManager's category names and focuses
     * its first row; onMovieListDownloaded then creates the channel adapter. Later calls create
     * the channel adapter for the given or first category if it does not exist yet, or refresh its
     * rows while a download is in progress.
     */
    public void onMoviesListUpdate(Category cat) {
        if (catsListEmpty) {
            // on first call this method...
            Log.d(TAG, "onMoviesListUpdate: called if ");
            catsList.setAdapter(new MobileChannelCustomArrayAdapter(MobileChannelListActivity.this, ChannelManager.getCategoriesString()));
            catsList.invalidate();
            catsListEmpty = false;
            catsList.requestFocus();
            catsList.setSelection(0);
        } else {
            Log.d(TAG, "onMoviesListUpdate: called else");
            if (cat == null) {
                Log.d(TAG, "onMoviesListUpdate: cat is null");
                cat = ChannelManager.getCategories().get(0);
            }
            if (adapter == null && cat != null) {
                adapter = new MovieAdapter(MobileChannelListActivity.this);
                adapter.setCategory(cat);
                chanList.setAdapter(adapter);

                // this is for invalidating the list after first setAdapter...

                chanList.invalidate();
            } else {
                if (adapter != null) {
                    if (gettingMovieList) {
                        adapter.notifyDataSetChanged();

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            int lastId = adapter.getLastId();
                            chanList.setAdapter(adapter);
                            chanList.setSelection(lastId);
                        } else {
                            chanList.invalidate();
                        }
                    }
                }
            }
        }
    }

    /**
     * True until the category list has been filled; category clicks are ignored while it is set.
     */
    boolean catsListEmpty = true;

    /**
     * Replays the playing channel if a restart came due during the pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (replayOnResume) {
            replayOnResume = false;
            playChannel(playingChannel);
        }
    }

    /**
     * Playback stops here, and onResume starts it again only if replayRunnable ran during the
     * pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        try {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        } catch (Exception e) {
            Log.d("Bala", "Exception of ChannelList bsmart");
        }
        Log.d("Bala", "onPause of ChannelList bsmart");
    }

    public boolean isGettingMovieList() {
        return gettingMovieList;
    }

    // refreshes the playing channel's EPG when it is older than five minutes
    Runnable timerNumber = new Runnable() {
        @Override
        public void run() {
            if (playingChannel != null && playingChannel.epg != null) {
                if (System.currentTimeMillis() - playingChannel.epg.getCreated().getTime() > 5 * 60 * 1000) {
                    Thread t = new Thread(new FetchShortEpgRunnable(MobileChannelListActivity.this, playingChannel.channelId() + "", playingChannel));
                    t.start();
                }
            }

            // The EPG check runs before the destroying test, and the chain is re-posted every
            // second only until destroying is set.
            if (destroying)
                return;

            Handler h = new Handler();
            h.postDelayed(timerNumber, 1000);
        }
    };

    /**
     * Thread version of AsyncTune: the same token and 403 retry loop, followed by asyncTune on the
     * UI thread. If authentication fails the URL stays empty, and asyncTune relies on the
     * protocol's last error to show the error dialog instead of playing.
     */
    class AsyncTuneRunnable implements Runnable {
        MobileChannelListActivity context;
        String cmd;
        Channel ch;
        String streamUrl;

        public AsyncTuneRunnable(MobileChannelListActivity con, String cmd, Channel ch) {
            context = con;
            this.cmd = cmd;
            this.ch = ch;

        }

        @Override
        public void run() {
            streamUrl = "";
            boolean retry = false;
            int error403Counter = 0;
            do {
                if (StalkerThread.getAuth() == null || retry) {
                    String auth = StalkerProtocol.getBearer(StalkerThread.getMac(), StalkerThread.getHost());
                    StalkerThread.setAuth(auth);
                    int res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                    if (res == 2 && StalkerThread.getActiveServer().isCredetialUsed()) {
                        if (StalkerProtocol.doAuth(StalkerThread.getMac(), StalkerThread.getHost(), auth, StalkerThread.getActiveServer().getUsername(), StalkerThread.getActiveServer().getPassword()))
                            res = StalkerProtocol.getProfiles(StalkerThread.getMac(), StalkerThread.getHost(), auth, context);
                        else
                            break;
                    }
                    if (res != 0)
                        break;
                }
                streamUrl = StalkerProtocol.createTmpUrl(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), cmd);
                retry = false;
                if (StalkerProtocol.getLastError() == 403) {
                    if (++error403Counter < 2)
                        retry = true;
                }
            } while (retry);

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    context.asyncTune(ch, streamUrl);
                }
            });

        }
    }

    /**
     * Fetches the short EPG off the UI thread and stores it on the channel, where playChannel's
     * five-minute check and timerNumber find it. A null answer changes nothing. The guide list is
     * refilled on the UI thread, and the program title is written again only if the channel is
     * still the one playing.
     */
    class FetchShortEpgRunnable implements Runnable {
        MobileChannelListActivity context;
        String channelId;
        Channel ch;
        ChannelEPG epg;

        public FetchShortEpgRunnable(MobileChannelListActivity con, String channelId, Channel ch) {
            context = con;
            this.channelId = channelId;
            this.ch = ch;
        }

        @Override
        public void run() {
            epg = StalkerProtocol.getShortEpg(StalkerThread.getMac(), StalkerThread.getHost(), StalkerThread.getAuth(), channelId);
            if (epg == null)
                return;
            ch.epg = epg;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String currentProgram = context.updateShortEPG(epg);
                    Log.d(TAG, "run: " + currentProgram + " " + ch + " " + playingChannel);
                    if (ch == playingChannel) {
                        if (currentProgram != null)
                            channelFullProgram.setText(currentProgram);
                    }
                }
            });

        }
    }

    /* Favourite Db */

    public class sendFavChannelsInfoTask extends android.os.AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {

                String mac = StalkerThread.getMac();
                String url = StalkerThread.getHost();
                String token = StalkerThread.getAuth();
                StalkerProtocol.sendFavChannels(mac, url, token, params[0]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }
    }

    public class getAllFavChannelsTask extends android.os.AsyncTask<String, String, String> {
        /**
         * Starts empty, so a failed request leaves an empty favourites list for onPostExecute to
         * show.
         */
        Vector<Channel> favourites = new Vector<Channel>();

        @Override
        protected String doInBackground(String... params) {

            try {

                String mac = StalkerThread.getMac();
                String url = StalkerThread.getHost();
                String token = StalkerThread.getAuth();
                favourites = StalkerProtocol.getAllFavChannels(mac, url, token);
                Log.d(TAG, "doInBackground: " + favourites.size());
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            // On the UI thread, and only while the favourites are still the list chosen: clears
            // the cached favourites and then replaces currentChannels entirely with the server
            // list, and shows it.
            if (!favoriteClicked)
                return;
            ChannelManager.favoriteChannels.clear();
            currentChannels.clear();
            currentChannels = favourites;
            ChannelManager.updateFavoriteChannels(currentChannels);
            customeFavoriteAdapter = new CustomeFavoriteAdapter(MobileChannelListActivity.this, R.layout.text_item44, currentChannels);
            customeFavoriteAdapter.notifyDataSetChanged();
            chanList.setAdapter(customeFavoriteAdapter);

        }
    }

    /**
     * Nothing happens on cancel: the channel does not play, and authenticateAdult stays true.
     */
    @Override
    public void onCancelPin() {

    }

    /**
     * A PIN equal to the parent password, ignoring case, plays the remembered censored row. It
     * also lets further censored channels play without asking until the next category click. A
     * wrong PIN does nothing.
     */
    @Override
    public void onApplyPin(String pin) {
        try {
            if (pin.equalsIgnoreCase(StalkerProtocol.getParentPassword())) {
                Channel ch = currentChannels.get(clickedChannelIndex);
                authenticateAdult = false;
                playChannel(ch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
