/*
 * Stand-in for ijkplayer's IjkVideoView (not served by any registry). It decodes nothing and
 * shows a black area: it opens the stream over HTTP with the given headers, reports prepared and
 * rendering-start once the first bytes arrive, completion at the end of the stream and an error
 * when the stream cannot be opened or read.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private Map<String, String> headers = new HashMap<String, String>();
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnErrorListener onError;
    private IMediaPlayer.OnCompletionListener onCompletion;
    private Playback playback;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) { onPrepared = l; }
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) { onError = l; }
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) { onCompletion = l; }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        stopPlayback();
        this.uri = uri;
        this.headers = headers == null ? new HashMap<String, String>() : headers;
    }

    /** Opens the stream set last, unless it is being played already. */
    public void start() {
        if (uri == null || playback != null)
            return;
        playback = new Playback(uri.toString(), headers);
        new Thread(playback).start();
    }

    public void stopPlayback() {
        if (playback != null)
            playback.stop();
        playback = null;
    }

    public boolean isPlaying() {
        return playback != null && playback.prepared;
    }

    /** One opening of the stream. Nothing is reported once it has been stopped. */
    private class Playback implements Runnable, IMediaPlayer {
        final String url;
        final Map<String, String> headers;
        volatile boolean stopped;
        volatile boolean prepared;
        volatile HttpURLConnection connection;
        OnInfoListener onInfo;

        Playback(String url, Map<String, String> headers) {
            this.url = url;
            this.headers = headers;
        }

        public void setOnInfoListener(OnInfoListener listener) { onInfo = listener; }

        void stop() {
            stopped = true;
            HttpURLConnection c = connection;
            if (c != null)
                c.disconnect();
        }

        public void run() {
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                for (Map.Entry<String, String> header : headers.entrySet())
                    connection.setRequestProperty(header.getKey(), header.getValue());
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    report(2, code);
                    return;
                }
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[8192];
                boolean first = true;
                while (!stopped && in.read(buffer) != -1) {
                    if (first)
                        report(0, 0);
                    first = false;
                }
                in.close();
                report(first ? 2 : 1, 0);
            } catch (Exception e) {
                report(2, -1004);
            }
        }

        /** 0: prepared and rendering, 1: completed, 2: error with the given extra. */
        private void report(final int event, final int extra) {
            mainHandler.post(new Runnable() {
                public void run() {
                    if (stopped || playback != Playback.this)
                        return;
                    if (event == 0) {
                        prepared = true;
                        if (onPrepared != null)
                            onPrepared.onPrepared(Playback.this);
                        if (onInfo != null)
                            onInfo.onInfo(Playback.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                        return;
                    }
                    playback = null;
                    if (event == 1 && onCompletion != null)
                        onCompletion.onCompletion(Playback.this);
                    if (event == 2 && onError != null)
                        onError.onError(Playback.this, MEDIA_ERROR_UNKNOWN, extra);
                }
            });
        }
    }
}
