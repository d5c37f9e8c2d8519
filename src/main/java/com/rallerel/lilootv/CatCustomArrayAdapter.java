/*
 * Shows each category name as a check box that is ticked unless the name is in the blocked vector.
 * The adapter holds that vector itself and reads it every time a row is drawn, so changes to it
 * appear on the next redraw.
 */
package com.rallerel.lilootv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.Vector;

/**
 * Category names with a check box each, ticked when the category is not blocked.
 */
public class CatCustomArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private final Vector<String> blocked;

    public CatCustomArrayAdapter(Context context, Vector<String> names, Vector<String> blocked) {
        super(context, R.layout.cat_checkbox_item, names);
        this.context = context;
        this.blocked = blocked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no check state is
        // carried over from a recycled row.
        View row = LayoutInflater.from(context).inflate(R.layout.cat_checkbox_item, parent, false);
        CheckBox box = (CheckBox) row.findViewById(R.id.cat_checkbox);
        box.setText(getItem(position));
        box.setChecked(!blocked.contains(getItem(position)));
        return row;
    }
}
