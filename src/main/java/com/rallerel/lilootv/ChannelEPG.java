/*
 * Holds a channel's programme guide as a list of Program entries, built from one of two server
 * reply shapes. fromJSON reads a flat "js" array into a new guide. fromJSON2 reads a paged "js"
 * object into a guide the caller passes in, and copies the paging counters into its public fields.
 */
package com.rallerel.lilootv;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEPG implements Serializable {
	public int           currentPage;
	public int           selectedItem;
	public int           totalItems;
	public int           maxPageItems;
	public class Program implements Serializable {
		public String name;
		public String descr;
		public String time;
		public String time_to;

	    protected Program() { }
	}
	
	Vector<Program>      programs = new Vector<ChannelEPG.Program>();
	/**
	 * Set when the guide is constructed, so getCreated tells how old the loaded listings are.
	 */
	public Date date;
	
	public Vector<Program> getPrograms() { return programs; }
	public Date getCreated() { return date; }

	public ChannelEPG() {
		date = new Date();
	}
	
	/**
	 * Throws if any of the four keys is missing; the program is appended only when all four are
	 * read.
	 */
	protected void addProgramFromJSON(JSONObject jo) throws JSONException {
		Program new_program = new Program();
		new_program.name    = jo.getString("name");
		new_program.descr   = jo.getString("descr");
		new_program.time    = jo.getString("time");
		new_program.time_to = jo.getString("time_to");
		programs.add(new_program);
	}
	
	public static ChannelEPG fromJSON(JSONObject jo) throws JSONException {
		ChannelEPG epg = new ChannelEPG();
		JSONArray ja = jo.getJSONArray("js");
		// Entries that fail to parse are skipped silently, so the guide may hold fewer programs
		// than the array.
		for(int i = 0; i < ja.length(); ++i) {
			try {
				epg.addProgramFromJSON(ja.getJSONObject(i));
			} catch (Exception ex) { }
		}
		return epg;
	}

	/**
	 * Appends to the given guide rather than replacing it, so feeding successive pages builds up
	 * one list. The counters are overwritten each time.
	 */
	public static ChannelEPG fromJSON2(JSONObject jo,ChannelEPG epg) throws JSONException {
		jo = jo.getJSONObject("js");
		epg.currentPage = jo.getInt("cur_page");
		epg.selectedItem = jo.getInt("selected_item");
		epg.totalItems = jo.getInt("total_items");
		epg.maxPageItems = jo.getInt("max_page_items");
		JSONArray ja = jo.getJSONArray("data");
		for(int i = 0; i < ja.length(); ++i) {
			try {
				epg.addProgramFromJSON(ja.getJSONObject(i));
			} catch (Exception ex) { }
		}
		return epg;
	}
}
