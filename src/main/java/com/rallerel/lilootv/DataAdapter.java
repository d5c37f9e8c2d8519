/*
 * Feeds a fixed menu of thirteen entries to a grid. Each entry's name and icon come from two
 * parallel arrays at the same position, and getItemId returns the position itself. Only what is
 * drawn comes from here, so the meaning of a position is decided by whoever handles the click.
 */
package com.rallerel.lilootv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The settings entries, in the order of SettingActivity's click handler.
 */
public class DataAdapter extends BaseAdapter {
    /**
     * NAMES and ICONS must keep the same length and order. getCount uses NAMES.length, so a
     * missing icon would make ICONS[position] go out of bounds.
     */
    static final String[] NAMES = {"Wi-Fi", "Reconnect", "Display", "Update", "Contact us", "Clear cache",
            "Start on boot", "Subscription", "Parental control", "Portal", "TV style", "Categories", "System settings"};
    static final int[] ICONS = {R.drawable.setting_wifi, R.drawable.setting_reconnect, R.drawable.setting_display,
            R.drawable.setting_update, R.drawable.setting_contact, R.drawable.setting_cache, R.drawable.setting_boot,
            R.drawable.setting_subscription, R.drawable.setting_parental, R.drawable.setting_portal,
            R.drawable.setting_tvstyle, R.drawable.setting_categories, R.drawable.setting_system};
    private final Context context;

    public DataAdapter(Context context) {
        this.context = context;
    }

    public int getCount() { return NAMES.length; }
    public Object getItem(int position) { return NAMES[position]; }
    /**
     * The id is simply the position, which stays stable because the arrays never change.
     */
    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, since both the icon and the text are overwritten below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.setting_grid_item, parent, false);
        ((ImageView) view.findViewById(R.id.setting_icon)).setImageResource(ICONS[position]);
        ((TextView) view.findViewById(R.id.setting_name)).setText(NAMES[position]);
        return view;
    }
}
