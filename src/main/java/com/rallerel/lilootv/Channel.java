/*
 * Turns portal channel records, from JSON or from plain values, into Channel objects and registers
 * each one in two static lookup maps, one keyed by name and one by number. Later calls to
 * lookupChannel and lookupChannelByNumber return the most recently registered channel for a key,
 * and clear() empties both maps. The JSON parsers resolve the category title through
 * Category.lookupCategoryByNumber, so categories should be loaded before channels are parsed. Logo
 * and poster bitmaps are cached on the instance and otherwise come from BitmapStorage, either from
 * a stored file or from a download.
 */
package com.rallerel.lilootv;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Channel implements Serializable {
	static final String            TAG            = "Channel";
	private static final long      serialVersionUID = -2385882616451670852L;

	/**
	 * Shared by every parser. A later channel with the same name replaces the earlier entry here,
	 * and numberMap does the same for numbers.
	 */
	static Map<String, Channel>    channelMap     = new HashMap<String, Channel>();
	static Map<String, Channel>    numberMap     = new HashMap<String, Channel>();

	protected int                  id;
	protected String               name;
	protected String               streamUrl;
	protected String               streamUrl2;
	protected String               streamUrl3;
	protected String               category;
	protected String               categoryNum;
	protected String               description;
	protected String               logoUrl;
	protected String               posterUrl;
	protected String               iconUrl;
	protected String               number;
	protected boolean              censored;
	protected boolean              useTmpLink;
	/**
	 * Stays empty when the server reports no programme info, so callers can show it without a
	 * check.
	 */
	String curPlaying="";
	/**
	 * Cached once loaded, so the storage is asked again only while the cache is still null.
	 */
	Bitmap                         logoBitmap;
	Bitmap                         posterBitmap;
	ChannelEPG                     epg;

	public String channelName() { return name; }
	private String archive;	
	private int archiveDuration;
	
	public String getArchive() {
		return archive;
	}

	public void setArchive(String archive) {
		this.archive = archive;
	}

	public String channelDescription() { return description; }
	public int channelId() { return id; }
	public String logoUrl() { return logoUrl; }
	public String posterUrl() { return posterUrl; }
	public String channelCategory() { return category; }
	public String categoryNumber() { return categoryNum; }
	public String streamUrl() { return streamUrl; }
	public String streamUrl2() { return streamUrl2; }
	public String streamUrl3() { return streamUrl3; }
	public String iconUrl() { return iconUrl; }
	public boolean useTmpLink() { return useTmpLink; }

	/**
	 * Builds a channel without JSON: the category title is taken as given rather than looked up,
	 * and the channel is registered in both maps straight away.
	 */
	public static Channel fromData(int id,
									String url,
									String categoryName,
									String catNum,
									String channelName,
									String number) {

		Channel ch = new Channel();
		ch.id = id;
		ch.streamUrl = url;
		ch.category = categoryName;
		ch.categoryNum = catNum;
		ch.name = channelName;
		ch.number = number;

		channelMap.put(ch.name, ch);
		try {
			numberMap.put(ch.number, ch);
		} catch (Exception ex) { }

		return ch;
	}
	public boolean isCensored() {	return censored; }
	protected Channel() { }

	/**
	 * Parses one channel object. Any missing key or non-numeric field jumps to the catch, which
	 * prints the trace; the partly filled channel is still returned, but it is unregistered if the
	 * failure came before the map updates.
	 */
	public static Channel fromJSON(JSONObject jo, String host, String port, String categoryName) {
		Channel ch = new Channel();

		try {
			ch.id = Integer.parseInt(jo.getString("id"));
			ch.streamUrl = jo.getString("cmd");
			ch.categoryNum = jo.getString("tv_genre_id");
			ch.name = jo.getString("name");

			// Only the exact value 1 sets the flag. A non-numeric value throws and stops the rest
			// of the parse.
			if(Integer.parseInt(jo.getString("use_http_tmp_link")) == 1){
				ch.useTmpLink = true;
			}else{
				ch.useTmpLink = false;
			}
			// A command that points at localhost forces the temporary-link flag on, even when the
			// server sent 0.
			if(ch.streamUrl.contains("http://localhost")){

				ch.useTmpLink = true;
			}

			if(jo.getString("censored").equals("1")){
				ch.censored = true;
			}else{
				ch.censored = false;
			}
			// "lock" is checked only when "censored" was not 1. For example, censored "0" with
			// lock "1" gives true, and censored "1" skips the lock check entirely.
			if(!ch.censored && jo.has("lock")){
				if(jo.getString("lock").equals("1")){
					ch.censored = true;
				}else{
					ch.censored = false;
				}
			}

			// If no category is registered for the genre id, the channel is labelled "All".
			Category cat = Category.lookupCategoryByNumber(ch.categoryNum);
			if(cat != null)
				ch.category = cat.getTitle();
			else
				ch.category = "All";

			// A category titled "for adults", in any case, marks the channel censored whatever the
			// server flags say.
			if(ch.category.equalsIgnoreCase("for adults"))
				ch.censored = true;

			String l = jo.getString("logo");

			if (l == null || l.isEmpty()){
				ch.logoUrl = "";
				ch.posterUrl = "";
			}else {
				// An absolute http logo is used for both images. A bare file name is placed under
				// the 120 path for the logo and the 240 path for the poster.
				if (l.startsWith("http://")){
					ch.logoUrl = l;
					ch.posterUrl = l;
				}else {
					// Host and port are joined with no separator, so any colon must already be in
					// one of them.
					ch.logoUrl = "http://" + host + port + "/misc/logos/120/" + l;
					ch.posterUrl = "http://" + host + port + "/misc/logos/240/" + l;
				}
			}

			ch.number = jo.getString("number");
			ch.archive = jo.getString("archive");
			ch.archiveDuration = Integer.parseInt(jo.getString("tv_archive_duration"));
			ch.curPlaying = jo.getString("cur_playing");

			// The server's placeholder text is turned into an empty string.
			if(ch.curPlaying.contains("No channel info"))
				ch.curPlaying = "";

			try {
				channelMap.put(ch.name, ch);
			} catch (Exception ex) { }

			try {
				numberMap.put(ch.number, ch);
			} catch (Exception ex) { }

			Log.d(TAG, "fromJSON: "+categoryName);
			// For the "ALL" and "FAV" lists, in any case, the channel is not added to a category.
			// Otherwise it goes to the category found by genre id, not the one named by
			// categoryName.
			if (!categoryName.equalsIgnoreCase("ALL")&&!categoryName.equalsIgnoreCase("FAV")){
				if(cat != null)
					cat.addChannel(ch);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ch; 
	}

	/**
	 * Same parsing as fromJSON, but the channel is always added to its looked-up category when one
	 * exists.
	 */
	public static Channel fromJSONn(JSONObject jo, String host, String port) {
		Channel ch = new Channel();

		try {
			ch.id = Integer.parseInt(jo.getString("id"));
			ch.streamUrl = jo.getString("cmd");
			ch.categoryNum = jo.getString("tv_genre_id");
			ch.name = jo.getString("name");

			if(Integer.parseInt(jo.getString("use_http_tmp_link")) == 1){
				ch.useTmpLink = true;
			}else{
				ch.useTmpLink = false;
			}
			if(ch.streamUrl.contains("http://localhost")){

				ch.useTmpLink = true;
			}

			if(jo.getString("censored").equals("1")){
				ch.censored = true;
			}else{
				ch.censored = false;
			}
			if(!ch.censored && jo.has("lock")){
				if(jo.getString("lock").equals("1")){
					ch.censored = true;
				}else{
					ch.censored = false;
				}
			}

			Category cat = Category.lookupCategoryByNumber(ch.categoryNum);
			if(cat != null)
				ch.category = cat.getTitle();
			else
				ch.category = "All";

			if(ch.category.equalsIgnoreCase("for adults"))
				ch.censored = true;

			String l = jo.getString("logo");

			if (l == null || l.isEmpty()){
				ch.logoUrl = "";
				ch.posterUrl = "";
			}else {
				if (l.startsWith("http://")){
					ch.logoUrl = l;
					ch.posterUrl = l;
				}else {
					ch.logoUrl = "http://" + host + port + "/misc/logos/120/" + l;
					ch.posterUrl = "http://" + host + port + "/misc/logos/240/" + l;
				}
			}

			ch.number = jo.getString("number");
			ch.archive = jo.getString("archive");
			ch.archiveDuration = Integer.parseInt(jo.getString("tv_archive_duration"));
			ch.curPlaying = jo.getString("cur_playing");

			if(ch.curPlaying.contains("No channel info"))
				ch.curPlaying = "";

			try {
				channelMap.put(ch.name, ch);
			} catch (Exception ex) { }

			try {
				numberMap.put(ch.number, ch);
			} catch (Exception ex) { }


			if (cat!= null){
				cat.addChannel(ch);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ch;
	}

	/**
	 * Reads only id, cmd, name, use_http_tmp_link and number. Logo, censored, archive and
	 * now-playing fields keep their defaults.
	 */
	public static Channel fromRadioJSON(JSONObject jo) {

		Channel ch = new Channel();
		try {
			ch.id = Integer.parseInt(jo.getString("id"));
			ch.streamUrl = jo.getString("cmd");
			ch.name = jo.getString("name");

			if(Integer.parseInt(jo.getString("use_http_tmp_link")) == 1){
				ch.useTmpLink = true;
			}else{
				ch.useTmpLink = false;
			}
			if(ch.streamUrl.contains("http://localhost")){

				ch.useTmpLink = true;
			}

			Category cat = Category.lookupCategoryByNumber(ch.categoryNum);
			if(cat != null)
				ch.category = cat.getTitle();
			else
				ch.category = "All";

			if(ch.category.equalsIgnoreCase("for adults"))
				ch.censored = true;

			ch.number = jo.getString("number");

			try {
				channelMap.put(ch.name, ch);
			} catch (Exception ex) { }

			try {
				numberMap.put(ch.number, ch);
			} catch (Exception ex) { }


			if (cat!= null){
				cat.addChannel(ch);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ch;
	}

	public String channelNumber() {
		return number;
	}
	/**
	 * Returns null for a name that was never registered or was cleared.
	 */
	public static Channel lookupChannel(String name) {
		return channelMap.get(name);
	}
	public static Channel lookupChannelByNumber(String number) {
		return numberMap.get(number);
	}
	/**
	 * Empties both maps so channels from an earlier list can no longer be found.
	 */
	public static void clear() {
		channelMap.clear();
		numberMap.clear();
	}
	
	public String toString() {
		return id + " " + name;
	}

	/**
	 * Equality is by name alone, so two objects with the same name but different ids count as
	 * equal.
	 */
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof Channel)) return false;
		return ((Channel) other).channelName().equals(channelName());
	}

	/**
	 * By name too, so that equal channels are found in hash-based sets and maps.
	 */
	public int hashCode() {
		return channelName().hashCode();
	}

	/**
	 * If nothing is cached or stored under the channel name, it hands the logo URL and view to
	 * BitmapStorage and returns null; the view is set only when a bitmap is already available.
	 */
	public Bitmap logoBitmapp(Context context, ImageView iv) {
		if(logoBitmap == null)
			logoBitmap = BitmapStorage.bitmapFromFile(context, channelName());

		if(logoBitmap != null)
			iv.setImageBitmap(logoBitmap);
		else
			BitmapStorage.storeBitmapFromUrl(context, channelName(), logoUrl, iv);

		return logoBitmap;
	}

	public Bitmap posterBitmapp(Context context, ImageView iv) {
		// The "poster_" prefix keeps the poster file apart from the logo file stored under the
		// bare channel name.
		if(posterBitmap == null)
			posterBitmap = BitmapStorage.bitmapFromFile(context, "poster_" + channelName());

		if(posterBitmap != null)
			iv.setImageBitmap(posterBitmap);
		else
			BitmapStorage.storeBitmapFromUrl(context, "poster_" + channelName(), posterUrl, iv);

		return posterBitmap;
	}

	public String getCurPlaying() { return curPlaying; }
	public String number() { return number; }

	public int getArchiveDuration() {
		return archiveDuration;
	}

	public void setArchiveDuration(int archiveDuration) {
		this.archiveDuration = archiveDuration;
	}
}
