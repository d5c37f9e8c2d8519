/*
 * Checks the parsing and protocol rules the other jobs rest on: Channel.fromJSON, paged and short
 * EPG parsing, catch-up listing dates, expiry arithmetic in Utils, and StalkerProtocol results and
 * error codes. The builders channel, page and listing produce minimal portal JSON.
 * Category.categoryMap and ChannelEpgListings.epgListingDates are static and shared, so tests seed
 * or clear them first. protocolErrorPaths runs its calls against the portal fake in order and
 * stops it last to produce the network error.
 */
package com.rallerel.lilootv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The parsing and protocol rules that the channel, EPG, catch-up and expiry jobs rest on. */
public class PortalRulesTest extends PortalTestBase {

    /**
     * All fields are strings as the portal sends them; archive is off and cur_playing holds the
     * text the parser turns into empty.
     */
    static JSONObject channel(String id, String genre, String cmd, String tmp, String censored, String logo) throws JSONException {
        return new JSONObject().put("id", id).put("name", "Ch " + id).put("number", id).put("cmd", cmd).put("tv_genre_id", genre)
                .put("use_http_tmp_link", tmp).put("censored", censored).put("logo", logo).put("archive", "0")
                .put("tv_archive_duration", "0").put("cur_playing", "No channel info");
    }

    @Test
    public void channelJsonRules() throws Exception {
        Category news = new Category("1", "News");
        Category adults = new Category("5", "For adults");
        // Categories are registered first, because fromJSON attaches channels by tv_genre_id.
        Category.categoryMap.put("1", news);
        Category.categoryMap.put("5", adults);

        // A cmd pointing at localhost needs a tmp link even with use_http_tmp_link 0; a bare logo
        // name becomes a portal URL at size 120 for the logo and 240 for the poster.
        Channel local = Channel.fromJSON(channel("1", "1", "ffmpeg http://localhost/ch/1", "0", "0", "a.png"), "portal", ":80", "News");
        assertTrue(local.useTmpLink());
        assertFalse(local.isCensored());
        assertEquals("News", local.channelCategory());
        assertEquals("http://portal:80/misc/logos/120/a.png", local.logoUrl());
        assertEquals("http://portal:80/misc/logos/240/a.png", local.posterUrl());
        assertEquals("", local.getCurPlaying());
        // Parsing the same id again must not add a second entry to News.
        Channel.fromJSON(channel("1", "1", "ffmpeg http://localhost/ch/1", "0", "0", "a.png"), "portal", ":80", "News");
        assertEquals(List.of(local), news.getChannels());

        // Either censored or lock set to 1 makes a channel censored.
        assertTrue(Channel.fromJSON(channel("2", "1", "x", "0", "1", "").put("lock", "0"), "p", "", "News").isCensored());
        assertTrue(Channel.fromJSON(channel("3", "1", "x", "0", "0", "").put("lock", "1"), "p", "", "News").isCensored());
        // Genre 5, the adult category, makes a channel censored with neither flag; an absolute
        // logo URL is kept as is, and a channel parsed for FAV is not added to its category.
        Channel adult = Channel.fromJSON(channel("4", "5", "x", "0", "0", "http://logos/4.png").put("lock", "0"), "p", "", "FAV");
        assertTrue(adult.isCensored());
        assertEquals("http://logos/4.png", adult.logoUrl());
        assertTrue(adults.getChannels().isEmpty());
        // An unknown genre parsed for ALL reports the category All.
        assertEquals("All", Channel.fromJSON(channel("6", "99", "x", "0", "0", ""), "p", "", "ALL").channelCategory());

        // Without the censored field, parsing stops partway: the tmp-link flag is already set, but
        // number stays null and the name isn't registered for lookup.
        JSONObject broken = channel("7", "1", "x", "1", "0", "");
        broken.remove("censored");
        Channel partial = Channel.fromJSON(broken, "p", "", "News");
        assertTrue(partial.useTmpLink());
        assertNull(partial.number());
        assertNull(Channel.lookupChannel("Ch 7"));
    }

    static JSONObject page(int page, String... names) throws JSONException {
        // Two items per page and three in total, so page 2 holds one item.
        JSONObject js = new JSONObject().put("cur_page", page).put("selected_item", 0).put("total_items", 3).put("max_page_items", 2);
        for (String name : names)
            js.append("data", new JSONObject().put("name", name).put("descr", "").put("time", "2026-12-17 10:00:00").put("time_to", "2026-12-17 11:00:00"));
        return new JSONObject().put("js", js);
    }

    @Test
    public void epgRules() throws Exception {
        ChannelEPG epg = ChannelEPG.fromJSON2(page(1, "One", "Two"), new ChannelEPG());
        JSONObject second = page(2, "Three");
        second.getJSONObject("js").getJSONArray("data").put(new JSONObject().put("name", "no times"));
        // The second page is merged into the EPG passed in, which is also returned; the entry
        // without times is skipped, giving 3 programmes and currentPage 2.
        assertSame(epg, ChannelEPG.fromJSON2(second, epg));
        assertEquals(3, epg.getPrograms().size());
        assertEquals("Three", epg.getPrograms().get(2).name);
        assertEquals(2, epg.currentPage);

        // A short EPG with one valid entry plus an empty object keeps only the valid one.
        JSONObject shortEpg = new JSONObject().put("js", page(1, "Now").getJSONObject("js").getJSONArray("data").put(new JSONObject()));
        assertEquals(1, ChannelEPG.fromJSON(shortEpg).getPrograms().size());
        try {
            // A js object with no data array must throw JSONException.
            ChannelEPG.fromJSON(new JSONObject().put("js", new JSONObject()));
            assertTrue(false);
        } catch (JSONException expected) {
            // no programme list
        }
    }

    static JSONObject listing(String title, String start, String archive) throws JSONException {
        // Titles are sent Base64-encoded from UTF-8, which the accented title exercises; end is
        // set equal to start.
        return new JSONObject().put("title", Base64.encodeToString(title.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT))
                .put("has_archive", archive).put("start", start).put("end", start);
    }

    @Test
    public void catchUpListingRules() throws Exception {
        // The static date list is cleared so dates from earlier parsing don't carry over.
        ChannelEpgListings.epgListingDates.clear();
        assertEquals("Café", ChannelEpgListings.fromJSON(listing("Café", "2026-12-16 20:00:00", "1")).getTitle());
        ChannelEpgListings.fromJSON(listing("Later", "2026-12-16 21:00:00", "1"));
        ChannelEpgListings.fromJSON(listing("Live", "2026-12-18 09:00:00", "0"));
        ChannelEpgListings.fromJSON(listing("Early", "2026-12-15 09:00:00", "1"));
        // Only listings with an archive add their day, each day once, in the order they arrive;
        // the 18 Dec listing has no archive.
        assertEquals(List.of("16 Dec 2026", "15 Dec 2026"), ChannelEpgListings.epgListingDates);
        // An unparsable start still yields the listing but adds no date.
        ChannelEpgListings bad = ChannelEpgListings.fromJSON(listing("Odd", "yesterday", "1"));
        assertEquals("Odd", bad.getTitle());
        assertEquals(2, ChannelEpgListings.epgListingDates.size());
    }

    @Test
    public void expiryDateRules() {
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone keeps the day counts stable when dates are parsed at midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        try {
            Utils utils = new Utils();
            // Dates are shown as d/M/yyyy; 28/3 to 2/4/2027 is 5 days (3 left in March plus 2),
            // and an end date before the start gives -1.
            assertEquals("2/4/2027", utils.getExpiryDate("2027-04-02 00:00:00"));
            assertEquals(5, utils.getDaysBetweenDates("28/3/2027", "2/4/2027"));
            assertEquals(-1, utils.getDaysBetweenDates("2/4/2027", "1/4/2027"));
            // An end that isn't a date gives an empty expiry, and an empty end date counts as
            // Long.MAX_VALUE days.
            assertEquals("", utils.getExpiryDate("unlimited"));
            assertEquals(Long.MAX_VALUE, utils.getDaysBetweenDates("17/12/2026", ""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void protocolErrorPaths() {
        String host = Constants.HOPTOServerName;
        // A bad token yields an empty genre list and records 403 as the last error.
        assertTrue(StalkerProtocol.getGenres(MAC, host, "not-a-token").isEmpty());
        assertEquals(403, StalkerProtocol.getLastError());

        String auth = StalkerProtocol.getBearer(MAC, host);
        // getProfiles returns 0 on success and stores the parent password from the profile.
        assertEquals(0, StalkerProtocol.getProfiles(MAC, host, auth, context));
        assertEquals("0000", StalkerProtocol.getParentPassword());
        Category all = StalkerProtocol.getGenres(MAC, host, auth).get(0);
        // With page arguments 0 and 2 the call gathers 20 channels and records the totals the
        // portal reports: 20 items, 14 per page.
        Vector<Channel> pages = StalkerProtocol.getChannelsOfCat(MAC, host, auth, all, 0, 2);
        assertEquals(20, pages.size());
        assertEquals(20, all.getTotalItems());
        assertEquals(14, all.getMaxPageItems());
        assertTrue(StalkerProtocol.createTmpUrl(MAC, host, auth, "http://localhost/ch/3").startsWith("http://" + host + "/stream/3?play_token="));
        // A wrong current PIN makes the change return error.
        assertEquals("error", StalkerProtocol.sendParentPassInfo(MAC, host, auth, "9999", "1111", "1111"));

        portal.stop();
        // With the portal stopped, getBearer returns null and the last error becomes
        // ERROR_NETWORK.
        assertNull(StalkerProtocol.getBearer(MAC, host));
        assertEquals(StalkerProtocol.ERROR_NETWORK, StalkerProtocol.getLastError());
    }
}
