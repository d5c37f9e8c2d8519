/*
 * Shows Channel objects in a dialog list, each row showing the channel number and name. Rows are
 * reused through convertView, and a holder stored in the row's tag avoids looking up the two text
 * views again.
 */
package com.rallerel.lilootv;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

public class ChannelListDialogAdapter extends ArrayAdapter<Channel> {
	Context context;
	int layoutResourceId;
	Vector<Channel> data = new Vector<Channel>();

	public ChannelListDialogAdapter(Context context, int layoutResourceId,
			Vector<Channel> data) {
		// The same Vector backs the superclass and the data field, so getView and the row count
		// read one list.
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		channelListDialogHolder holder = null;
		if (row == null) {
			// The context is cast to Activity, so this adapter must be built with an Activity
			// context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new channelListDialogHolder();
			holder.chNumber = (TextView) row.findViewById(R.id.dialog_channel_number);
			holder.chName = (TextView) row.findViewById(R.id.dialog_channel_name);
			row.setTag(holder);
		} else {
			// A recycled row already carries its holder from when it was first inflated.
			holder = (channelListDialogHolder) row.getTag();
		}
		Channel item = data.get(position);
		holder.chNumber.setText(item.channelNumber());
		holder.chName.setText(item.channelName());
		
		return row;
	}

	

	static class channelListDialogHolder {
		
		TextView chNumber;
		TextView chName;
	}
}
