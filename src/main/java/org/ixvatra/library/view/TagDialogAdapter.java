/*
 * Supplies the rows of a tag choice list: each position maps to one Tag from the given list, shown
 * by its name with an icon picked from the type text.
 */
package org.ixvatra.library.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.ixvatra.library.R;
import org.ixvatra.library.model.Tag;

public class TagDialogAdapter extends BaseAdapter {
	
	private Context context;
	private List<Tag> tags;
	private String type;

	public TagDialogAdapter(Context context, List<Tag> tags, String type) {
		this.context = context;
		this.tags = tags;
		this.type = type;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the tags' own ids, not list positions.
		return tags.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.dialog_options, parent, false);

		// Configure text
		TextView textView = (TextView) rowView.findViewById(R.id.option);
		textView.setText(tags.get(position).getTagName());

		// Configure images: drawable named after the type plus 1, 2 or 3, cycling by position
		int num = (position % 3) + 1;
		// With type tag_show, position 4 gives num 2 and the resource name drawable/tag_show2.
		String icon = type + num;
		String uri = "drawable/" + icon;
		// getIdentifier returns 0 when no drawable has that name, and 0 in the first slot leaves
		// the row without a left icon.
		textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getIdentifier(uri, "drawable", context .getPackageName()),0, 0 ,0);

		// Configure viewer
		return rowView;
	}

}
