/*
 * Builds one guide listing from a JSON object with a Base64-encoded title and plain start and end
 * strings. As each listing that has an archive is parsed, its start date is reformatted and added
 * to a static list shared by all listings. That list stays free of duplicates and keeps first-seen
 * order, so it can serve as the set of days for which archived programmes exist.
 */
package com.rallerel.lilootv;

import android.util.Base64;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

public class ChannelEpgListings implements Serializable {

    private static final String TAG = "ChannelEpgListings";
    private static final long serialVersionUID = -2385882616451670852L;

    private String title;
    private String hasArchive;
    private String startTime;
    private String endTime;
    /**
     * Static and shared across every parse. Nothing in this class empties it, so dates from
     * earlier parses remain.
     */
    public static Vector<String> epgListingDates = new Vector<>();
    /**
     * fromJSON leaves both timestamps at 0; they change only through their setters.
     */
    private long startTimeStamp;
    private long endTimeStamp;

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public static ChannelEpgListings fromJSON(JSONObject jo) {
        ChannelEpgListings epg = new ChannelEpgListings();
        try {
            // The title arrives Base64-encoded and is decoded as UTF-8 bytes.
            byte[] data = Base64.decode(jo.getString("title"), Base64.DEFAULT);
            epg.title = new String(data, "UTF-8");
            epg.hasArchive = jo.getString("has_archive");
            epg.startTime = jo.getString("start");
            epg.endTime = jo.getString("end");
            if (epg.hasArchive.equals("1")){
                // The part before the first space is taken as the date. For "yyyy-MM-dd", it is
                // re-rendered as day, short month name and year, in the default locale.
                String[] dateTime = epg.startTime.split(" ");

                SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
                Date date = parseFormat.parse(dateTime[0]);
                dateTime[0] = displayFormat.format(date);
                if (!epgListingDates.contains(dateTime[0]))
                    epgListingDates.add(dateTime[0]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return epg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getHasArchive() {
        return hasArchive;
    }

    public void setHasArchive(String hasArchive) {
        this.hasArchive = hasArchive;
    }
}
