/*
 * Fetches one URL on a background thread and hands the body to an optional listener on the UI
 * thread. The listener is called only if setListener ran before the task starts. doInBackground
 * uses only urls[0] and reads the body with StalkerProtocol.readBody. It returns null for any
 * status other than 200 and for any exception.
 */
package com.rallerel.lilootv;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the weather URL and hands the reply (JSON with location, current_temp, weather and
 * imageCode) to the listener, or null when it fails.
 */
public class WeatherTask extends AsyncTask<String, Void, String> {

    public interface WeatherTaskListener {
        void onPreExecuteConcluded();

        void onPostExecuteConcluded(String result);
    }

    private WeatherTaskListener listener;

    public void setListener(WeatherTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null)
            listener.onPreExecuteConcluded();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                // A non-200 status returns null without reading; the finally block disconnects
                // whether reading succeeds or throws.
                return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? StalkerProtocol.readBody(conn.getInputStream()) : null;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null)
            listener.onPostExecuteConcluded(result);
    }
}
