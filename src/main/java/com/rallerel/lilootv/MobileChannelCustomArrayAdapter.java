package com.rallerel.lilootv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

/**
 * List adapter that shows each string of a Vector as a row of the text_item21 layout, written into
 * its cat_name text view.
 */
public class MobileChannelCustomArrayAdapter extends ArrayAdapter<String> {
    private final Context context;
    private Vector<String> values;
    private Vector<String> numbers;

    /**
     * values backs both the base adapter's item list and getView's text.
     */
    public MobileChannelCustomArrayAdapter(Context context, Vector<String> values) {
        super(context, R.layout.text_item21, values);
        this.context = context;
        this.values = values;
    }

    public MobileChannelCustomArrayAdapter(Context context, Vector<String> values,Vector<String> numbers) {
        super(context, R.layout.text_item21, values);
        this.context = context;
        this.values = values;
        this.numbers = numbers;
    }

    /**
     * Inflates a new row on every call, ignoring convertView, and shows the string at position
     * from values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.text_item21, parent, false);
        TextView nameField = (TextView) rowView.findViewById(R.id.cat_name);
        nameField.setText(values.get(position));
        return rowView;
    }

}
