/*
 * Holds two strings and an int, filled by the full constructor, the setters, or fromJSON, which
 * reads them from a JSONObject under keys matching the field names.
 */
package com.rallerel.lilootv;

import org.json.JSONObject;

public class WeekEpg {
    public String f_human;
    public String f_mysql;
    public int today;

    /**
     * Leaves both strings null and today at zero; fromJSON starts from this state.
     */
    @SuppressWarnings("unused")
	public WeekEpg() {

    }

    public WeekEpg(String f_human, String f_mysql, int today) {


        this.f_human = f_human;
        this.f_mysql = f_mysql;
        this.today = today;

    }

    public String getF_human() {
        return f_human;
    }

    public void setF_human(String f_human) {
        this.f_human = f_human;
    }

    public String getF_mysql() {
        return f_mysql;
    }

    public void setF_mysql(String f_mysql) {
        this.f_mysql = f_mysql;
    }

    public int getToday() {
        return today;
    }

    public void setToday(int today) {
        this.today = today;
    }

    //Factory method to convert a JSON object into a WeekEpg

    public static WeekEpg fromJSON(JSONObject jsonObject){
        WeekEpg we = new WeekEpg();
        // A missing key throws inside this block, so fields read before it stay set, later ones
        // keep their defaults, and the object is still returned.
        try {
            // Deserialize json into object fields
            we.f_human = jsonObject.getString("f_human");
            we.f_mysql = jsonObject.getString("f_mysql");
            we.today = jsonObject.getInt("today");

        } catch (Exception e) {
        	e.printStackTrace();
        }
        return we;
    }

}
