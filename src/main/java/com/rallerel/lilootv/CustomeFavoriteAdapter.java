/*
 * Fills rows of the caller's layout with Channel objects. The number and name share one text view,
 * and Picasso loads the logo resized to 60 by 60.
 */
package com.rallerel.lilootv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Vector;

/**
 * Favourite channels in rows like the channel list's: number, name and logo.
 */
public class CustomeFavoriteAdapter extends ArrayAdapter<Channel> {
    private final Context context;
    private final int layoutResourceId;

    public CustomeFavoriteAdapter(Context context, int layoutResourceId, Vector<Channel> channels) {
        super(context, layoutResourceId, channels);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. Both the text and the logo are set below, so nothing from an
        // earlier channel remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        Channel ch = getItem(position);
        ((TextView) view.findViewById(R.id.chan_name)).setText(ch.channelNumber() + "  " + ch.channelName());
        ImageView logo = (ImageView) view.findViewById(R.id.chan_logo);
        // With no logo URL the placeholder drawable itself is loaded. Otherwise the placeholder
        // shows until the download finishes or fails.
        if (ch.logoUrl().isEmpty())
            Picasso.with(context).load(R.drawable.placefinal2).resize(60, 60).into(logo);
        else
            Picasso.with(context).load(ch.logoUrl()).resize(60, 60).placeholder(R.drawable.placefinal2).into(logo);
        return view;
    }
}
