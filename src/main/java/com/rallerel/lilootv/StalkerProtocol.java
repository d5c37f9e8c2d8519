/*
 * Talks to a portal over HTTP. Every call builds a query for portal.php, sends it through request
 * with the MAC cookie and, when given, the bearer token, and reads the JSON reply's "js" member.
 * Failures are not thrown: they come back as null, an empty vector, "", false or "error", with the
 * cause in the shared lastError. The usual order is getBearer for a token, getProfiles to check
 * the account, then the listing, link and info calls. Several calls write their results into
 * Constants fields instead of returning them.
 */
package com.rallerel.lilootv;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of a Stalker-style portal: GET requests to portal.php answered with JSON whose "js"
 * member holds the result. getLastError() is 0 after a successful request, else the HTTP status,
 * or ERROR_NETWORK, ERROR_REPLY or ERROR_STATUS.
 */
public class StalkerProtocol {
    static final String TAG = "StalkerProtocol";
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_REPLY = -2;
    public static final int ERROR_STATUS = -3;
    static final String USER_AGENT = "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3";

    /**
     * volatile, so a value set on a worker thread is visible to readers on other threads; it is
     * one shared slot, so concurrent requests overwrite each other's outcome.
     */
    private static volatile int lastError = 0;

    public static int getLastError() {
        return lastError;
    }

    /**
     * Collects chunks of up to 8192 bytes until end of input, then closes the stream and decodes
     * all bytes at once as UTF-8, so a multi-byte character split across two chunks still decodes
     * correctly.
     */
    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * null becomes "", so a missing value gives an empty parameter and not the text "null"; spaces
     * turn into "+", e.g. "a b&c" becomes "a+b%26c".
     */
    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Sends one portal request and returns the whole JSON reply, or null with lastError set.
     */
    static JSONObject request(String mac, String host, String auth, String query) {
        HttpURLConnection conn = null;
        try {
            // host may carry ":port". query is inserted as is, so callers must encode their own
            // values; JsHttpRequest is appended to every request.
            URL url = new URL("http://" + host + "/portal.php?" + query + "&JsHttpRequest=1-xml");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setRequestProperty("X-User-Agent", "Model: MAG250; Link: Ethernet");
            // The timezone is the device default zone id, encoded, e.g. "Europe/Berlin" is sent as
            // "Europe%2FBerlin".
            conn.setRequestProperty("Cookie", "mac=" + encode(mac) + "; stb_lang=en; timezone=" + encode(TimeZone.getDefault().getID()));
            if (auth != null)
                conn.setRequestProperty("Authorization", "Bearer " + auth);
            int code = conn.getResponseCode();
            // Any status other than 200 is stored as is: a 403 reply leaves lastError at 403 and
            // returns null.
            if (code != HttpURLConnection.HTTP_OK) {
                lastError = code;
                return null;
            }
            JSONObject reply = new JSONObject(readBody(conn.getInputStream()));
            // get throws JSONException when "js" is absent, so such a reply counts as ERROR_REPLY;
            // the value's type is not checked here.
            reply.get("js");
            lastError = 0;
            return reply;
        } catch (JSONException e) {
            lastError = ERROR_REPLY;
        } catch (IOException e) {
            Log.d(TAG, "request failed: " + e);
            lastError = ERROR_NETWORK;
        } finally {
            // Runs on success and on every failure, after the body has been read.
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    static JSONObject requestObject(String mac, String host, String auth, String query) {
        JSONObject reply = request(mac, host, auth, query);
        if (reply == null)
            return null;
        // optJSONObject gives null when "js" is missing or is not an object, e.g. false or an
        // array; that case is reported as ERROR_REPLY although the HTTP request worked.
        JSONObject js = reply.optJSONObject("js");
        if (js == null)
            lastError = ERROR_REPLY;
        return js;
    }

    public static String getBearer(String mac, String host) {
        JSONObject js = requestObject(mac, host, null, "type=stb&action=handshake");
        // Null when the handshake fails or the reply has no "token".
        return js == null ? null : js.optString("token", null);
    }

    /**
     * Returns the profile's status: 0 when the account may watch, 2 when it needs a login, any other
     * value is an error. The status goes to Constants.stalkerProtocolStatus.
     */
    public static int getProfiles(String mac, String host, String auth, Context context) {
        // On a failed request the error code itself is returned, e.g. 404, and
        // Constants.stalkerProtocolStatus keeps its previous value.
        JSONObject js = requestObject(mac, host, auth, "type=stb&action=get_profile&sn=" + generateSerial(mac));
        if (js == null)
            return lastError;
        // A reply without "status" gives ERROR_REPLY (-2): stalkerProtocolStatus becomes -2, -2 is
        // returned, and lastError ends as ERROR_STATUS.
        int status = js.optInt("status", ERROR_REPLY);
        Constants.stalkerProtocolStatus = status;
        if (js.has("parent_password"))
            setParentPassword(js.optString("parent_password"));
        // Status 2 also sets ERROR_STATUS, so a login-needed answer reads as an error in
        // getLastError until the next request.
        if (status != 0)
            lastError = ERROR_STATUS;
        return status;
    }

    public static boolean doAuth(String mac, String host, String auth, String user, String pass) {
        JSONObject reply = request(mac, host, auth, "type=stb&action=do_auth&login=" + encode(user) + "&password=" + encode(pass));
        // True only when "js" is the boolean true or the text "true"; a refused login still leaves
        // lastError at 0.
        return reply != null && reply.optBoolean("js");
    }

    static Vector<Category> getCategories(String mac, String host, String auth, String type) {
        Vector<Category> categories = new Vector<Category>();
        // TV asks for get_genres, other types for get_categories. A failed request gives an empty
        // vector. Entries that are not objects are skipped, and a missing id or title becomes "".
        JSONObject reply = request(mac, host, auth, "type=" + type + "&action=" + ("itv".equals(type) ? "get_genres" : "get_categories"));
        JSONArray ja = reply == null ? null : reply.optJSONArray("js");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            if (jo != null)
                categories.add(new Category(jo.optString("id"), jo.optString("title")));
        }
        return categories;
    }

    /**
     * The TV categories, "*" (All) first as the portal sends it. Each one is also registered for
     * Category.lookupCategoryByNumber.
     */
    public static Vector<Category> getGenres(String mac, String host, String auth) {
        Vector<Category> categories = getCategories(mac, host, auth, "itv");
        // Keyed by id, so a repeated id keeps the later category; entries are added to whatever
        // the static map already holds.
        for (Category cat : categories)
            Category.categoryMap.put(cat.getId(), cat);
        return categories;
    }

    static Vector<String> titles(Vector<Category> categories) {
        Vector<String> titles = new Vector<String>();
        for (Category cat : categories)
            titles.add(cat.getTitle());
        return titles;
    }

    /**
     * Unlike getGenres, these only return titles and register nothing in Category.categoryMap.
     */
    public static Vector<String> getGenresString(String mac, String host, String auth) {
        return titles(getCategories(mac, host, auth, "itv"));
    }

    public static Vector<String> getVodCategoryString(String mac, String host, String auth) {
        return titles(getCategories(mac, host, auth, "vod"));
    }

    public static Vector<String> getTvSeriesCategoryString(String mac, String host, String auth) {
        return titles(getCategories(mac, host, auth, "series"));
    }

    /**
     * Host and ":port" of a "host[:port]" portal name, as Channel.fromJSON takes them.
     */
    static String[] hostAndPort(String host) {
        // Splits at the first colon and keeps the colon in the port part: "portal:8080" gives
        // "portal" and ":8080", "portal" gives "portal" and "".
        int colon = host.indexOf(':');
        return colon < 0 ? new String[]{host, ""} : new String[]{host.substring(0, colon), host.substring(colon)};
    }

    static Vector<Channel> parseChannels(JSONArray data, String host, String categoryName) {
        Vector<Channel> channels = new Vector<Channel>();
        String[] hp = hostAndPort(host);
        // null data gives an empty vector; entries that are not objects are skipped.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject jo = data.optJSONObject(i);
            if (jo != null)
                channels.add(Channel.fromJSON(jo, hp[0], hp[1], categoryName));
        }
        return channels;
    }

    /**
     * Fetches pages start+1 to end of the category and records its total and page size.
     */
    public static Vector<Channel> getChannelsOfCat(String mac, String host, String auth, Category cat, int start, int end) {
        Vector<Channel> channels = new Vector<Channel>();
        // Pages are 1-based: start 2 and end 4 fetch p=3 and p=4, and start >= end fetches nothing
        // and leaves cat unchanged. A failed page stops the loop and keeps what was fetched. Each
        // page overwrites totalItems and maxPageItems, so the last good page's values remain.
        for (int page = start + 1; page <= end; page++) {
            JSONObject js = requestObject(mac, host, auth, "type=itv&action=get_ordered_list&genre=" + encode(cat.getId()) + "&p=" + page);
            if (js == null)
                break;
            cat.totalItems = js.optInt("total_items");
            cat.maxPageItems = js.optInt("max_page_items");
            channels.addAll(parseChannels(js.optJSONArray("data"), host, cat.getTitle()));
        }
        return channels;
    }

    public static Vector<Channel> getAllChannels(String mac, String host, String auth) {
        JSONObject js = requestObject(mac, host, auth, "type=itv&action=get_all_channels");
        // A failed request gives an empty vector, not null; every channel is tagged with the
        // category name "ALL".
        return parseChannels(js == null ? null : js.optJSONArray("data"), host, "ALL");
    }

    public static Vector<Channel> getAllFavChannels(String mac, String host, String auth) {
        JSONObject js = requestObject(mac, host, auth, "type=itv&action=get_all_fav_channels");
        return parseChannels(js == null ? null : js.optJSONArray("data"), host, "FAV");
    }

    public static void sendFavChannels(String mac, String host, String auth, String channelIds) {
        // The reply is ignored; only getLastError shows whether the request worked. channelIds is
        // sent as one encoded value.
        request(mac, host, auth, "type=itv&action=set_fav&fav_ch=" + encode(channelIds));
    }

    /**
     * Asks the portal for a link and returns its stream URL: the part after the first space of the
     * returned command.
     */
    static String createLink(String mac, String host, String auth, String query) {
        JSONObject js = requestObject(mac, host, auth, query);
        if (js == null)
            return "";
        String cmd = js.optString("cmd");
        // indexOf gives -1 when there is no space, so substring(0) returns the whole command: "a b
        // c" yields "b c", while "abc" stays "abc", and a missing cmd yields "".
        return cmd.substring(cmd.indexOf(' ') + 1);
    }

    public static String createTmpUrl(String mac, String host, String auth, String cmd) {
        return createLink(mac, host, auth, "type=itv&action=create_link&cmd=" + encode(cmd));
    }

    public static String createVodUrl(String mac, String host, String auth, String cmd) {
        return createLink(mac, host, auth, "type=vod&action=create_link&cmd=" + encode(cmd));
    }

    public static String createArchiveUrl(String mac, String host, String auth, Channel ch, ChannelEpgListings programme) {
        // Integer division of the timestamp difference: 3600 gives 60 and 3659 also gives 60,
        // since the remainder is dropped.
        long minutes = (programme.getEndTimeStamp() - programme.getStartTimeStamp()) / 60;
        return createLink(mac, host, auth, "type=tv_archive&action=create_link&ch_id=" + ch.channelId()
                + "&start=" + programme.getStartTimeStamp() + "&duration=" + minutes);
    }

    public static ChannelEPG getShortEpg(String mac, String host, String auth, String channelId) {
        // The whole reply, not only "js", goes to ChannelEPG.fromJSON, and a JSONException from it
        // counts as ERROR_REPLY.
        JSONObject reply = request(mac, host, auth, "type=itv&action=get_short_epg&ch_id=" + encode(channelId) + "&size=10");
        try {
            return reply == null ? null : ChannelEPG.fromJSON(reply);
        } catch (JSONException e) {
            lastError = ERROR_REPLY;
            return null;
        }
    }

    /**
     * Every item of a paged list (movies, series, episodes), each as a Channel whose stream is
     * the item's command.
     */
    public static Vector<Channel> getVodList(String mac, String host, String auth, String type, String filter, Category cat) {
        Vector<Channel> items = new Vector<Channel>();
        int page = 1;
        // Requests pages from 1 until one fails, has no "data" array, or is empty; a failing page
        // ends the list without any error being reported.
        for (JSONArray data; (data = getPage(mac, host, auth, type, filter, page)) != null && data.length() > 0; page++) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jo = data.optJSONObject(i);
                if (jo != null)
                    items.add(Channel.fromData(jo.optInt("id"), jo.optString("cmd"), cat.getTitle(), cat.getId(), jo.optString("name"), jo.optString("number")));
            }
        }
        return items;
    }

    static JSONArray getPage(String mac, String host, String auth, String type, String filter, int page) {
        // filter is inserted raw, so callers pass a ready "name=value" pair such as "genre=*" or
        // "movie_id=…".
        JSONObject js = requestObject(mac, host, auth, "type=" + type + "&action=get_ordered_list&" + filter + "&p=" + page);
        return js == null ? null : js.optJSONArray("data");
    }

    public static Vector<Channel> getRadioChannels(String mac, String host, String auth) {
        Vector<Channel> stations = new Vector<Channel>();
        int page = 1;
        for (JSONArray data; (data = getPage(mac, host, auth, "radio", "genre=*", page)) != null && data.length() > 0; page++) {
            for (int i = 0; i < data.length(); i++)
                if (data.optJSONObject(i) != null)
                    stations.add(Channel.fromRadioJSON(data.optJSONObject(i)));
        }
        return stations;
    }

    public static Vector<ChannelEpgListings> getEpgListings(String mac, String host, String auth, int channelId) {
        Vector<ChannelEpgListings> listings = new Vector<ChannelEpgListings>();
        JSONObject js = requestObject(mac, host, auth, "type=tv_archive&action=get_epg_listings&ch_id=" + channelId);
        JSONArray ja = js == null ? null : js.optJSONArray("epg_listings");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            if (jo == null)
                continue;
            // The timestamps are set after fromJSON from start_timestamp and stop_timestamp, so
            // these values are the ones kept; a missing field gives 0.
            ChannelEpgListings programme = ChannelEpgListings.fromJSON(jo);
            programme.setStartTimeStamp(jo.optLong("start_timestamp"));
            programme.setEndTimeStamp(jo.optLong("stop_timestamp"));
            listings.add(programme);
        }
        return listings;
    }

    /**
     * Fills Constants.deviceExpiryDate ("unlimited" or the end date) and subExpiryDate (the
     * registration time in seconds, or "No Registration Date").
     */
    public static void getAccountInfo(String mac, String host, String auth) {
        JSONObject js = requestObject(mac, host, auth, "type=account_info&action=get_main_info");
        if (js == null)
            return;
        // Stored as sent; a missing "end_date" gives "".
        Constants.deviceExpiryDate = js.optString("end_date");
        String created = js.optString("created");
        Constants.subExpiryDate = created.isEmpty() ? "No Registration Date" : created;
    }

    /**
     * Fills Constants.deviceMessageStatus with the number of pending messages, and the message and
     * its event id when there is one.
     */
    public static void getWatchDogInfo(String mac, String host, String auth) {
        JSONObject js = requestObject(mac, host, auth, "type=watchdog&action=get_events&cur_play_type=0&event_active_id=0&init=0");
        JSONObject data = js == null ? null : js.optJSONObject("data");
        if (data == null)
            return;
        // A missing "msgs" counts as "0". With no pending message, deviceMessage and deviceEventId
        // keep their earlier values.
        Constants.deviceMessageStatus = data.optString("msgs", "0");
        if (!Constants.deviceMessageStatus.equals("0")) {
            Constants.deviceMessage = data.optString("msg");
            Constants.deviceEventId = data.optString("id");
        }
    }

    public static void sendWatchDogInfo(String mac, String host, String auth, String eventId) {
        // Confirms an event id such as the one getWatchDogInfo stored; the reply is ignored.
        request(mac, host, auth, "type=watchdog&action=confirm_event&event_active_id=" + encode(eventId));
    }

    public static void getSettingsInfo(String mac, String host, String auth) {
        JSONObject js = requestObject(mac, host, auth, "type=stb&action=get_settings_profile");
        // A reply without "parent_password" keeps the password stored before.
        if (js != null && js.has("parent_password"))
            setParentPassword(js.optString("parent_password"));
    }

    /**
     * Returns "error" unless the portal accepted the new parent password.
     */
    public static String sendParentPassInfo(String mac, String host, String auth, String current, String pass, String repeat) {
        JSONObject reply = request(mac, host, auth, "type=stb&action=set_parent_password&parent_password=" + encode(current)
                + "&pass=" + encode(pass) + "&repeat_pass=" + encode(repeat));
        // A network error, an HTTP error or a "js" that is not true all give "error".
        return reply != null && reply.optBoolean("js") ? "ok" : "error";
    }

    public static String getParentPassword() {
        // Written by getProfiles and getSettingsInfo whenever their reply carries
        // "parent_password".
        return Constants.parentPassword;
    }

    public static void setParentPassword(String password) {
        Constants.parentPassword = password;
    }

    /**
     * The device serial: the first 13 hex digits of the MD5 of the MAC, upper case.
     */
    public static String generateSerial(String mac) {
        try {
            // String.valueOf turns a null MAC into "null" rather than failing. b & 0xff turns byte
            // -1 into 255, printed as "FF", so the 16-byte digest gives 32 hex characters, of
            // which the first 13 are kept. Any exception gives "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(mac).getBytes("UTF-8"));
            StringBuilder serial = new StringBuilder();
            for (byte b : digest)
                serial.append(String.format("%02X", b & 0xff));
            return serial.substring(0, 13);
        } catch (Exception e) {
            return "";
        }
    }
}
