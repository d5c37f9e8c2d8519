/*
 * An ArrayAdapter that shows each string as one row, using the text_item2 layout. The row text is
 * placed in the cat_name view.
 */
package com.rallerel.lilootv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

public class ChannelCustomArrayAdapter  extends ArrayAdapter<String> {
	private final Context context;
    private final Vector<String> values;
    /**
     * Set only by the three-argument constructor; getView does not read it.
     */
    private Vector<String> numbers;

    public ChannelCustomArrayAdapter(Context context, Vector<String> values) {
        super(context, R.layout.text_item2, values);
        this.context = context;
        this.values = values;
    }
    
    public ChannelCustomArrayAdapter(Context context, Vector<String> values, Vector<String> numbers) {
        super(context, R.layout.text_item2, values);
        this.context = context;
        this.values = values;
        this.numbers = numbers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.text_item2, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.cat_name);
        textView.setText(values.get(position));
        return rowView;
    }
}
