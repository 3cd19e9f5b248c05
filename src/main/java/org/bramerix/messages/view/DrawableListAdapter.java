/*
 * Drawer list adapter that shows menu entries as section headers or plain rows, and expands one
 * tag entry into a row per tag read from the message database. The constructor creates the
 * resolver before it calls updateMessageData, because that method reads it. updateMessageData
 * first lets the superclass refresh the menu. It then puts tag rows directly after the first entry
 * with id tag_drawer_item, or removes that entry when there are no tags.
 */
package org.bramerix.messages.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.bramerix.messages.R;
import org.bramerix.messages.orm.MessageResolver;
import org.ixvatra.library.model.ContextMenuItem;
import org.ixvatra.library.model.Tag;
import org.ixvatra.library.view.SubMenuDialogAdapter;

public class DrawableListAdapter extends SubMenuDialogAdapter {
	private MessageResolver messageResolver;

	public DrawableListAdapter(Context context, int menuResId) {
		super(context, menuResId);
		messageResolver = new MessageResolver(context);
		updateMessageData();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Section entries and ordinary entries use different row layouts.
		if (menu.get(position).isSection())
			rowView = inflater.inflate(R.layout.drawer_list_section, parent,
					false);
		else
			rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);
		TextView textView = (TextView) rowView.findViewById(android.R.id.text1);

		// A title longer than 20 characters, say 25, keeps its first 20 and gains "...", which
		// gives 23; a null title goes to setText unchanged.
		String title = menu.get(position).getTitle();
		// Limit the length of the title
		if (title != null && title.length() > 20)
			title = title.substring(0, 20) + "...";
		textView.setText(title);
		textView.setCompoundDrawablesWithIntrinsicBounds(menu.get(position)
				.getIconId(), 0, 0, 0);
		// Storing the item on the text view lets code that holds the row get its ContextMenuItem
		// back.
		textView.setTag(menu.get(position));

		return rowView;
	}

	@Override
	public void updateMessageData() {
		try {
			super.updateMessageData();
			//Finds tag item to add
			ContextMenuItem sectionTag = null;
			// Only the first matching entry is used.
			for (ContextMenuItem menuItem : menu)
				if (menuItem.getId() == R.id.tag_drawer_item) {
					sectionTag = menuItem;
					break;
				}
			//Add all tags obtained from db
			if(sectionTag != null) {
				int position = menu.indexOf(sectionTag);
				List<Tag> tags = messageResolver.getAllTagData();
				if(tags != null && !tags.isEmpty()) {
					for (Tag tag : tags) {
						// Each tag row reuses the section's id; its URI, not its id, tells tags
						// apart.
						ContextMenuItem menuItemTag = new ContextMenuItem(sectionTag.getId(),
								tag.getTagName(), android.R.drawable.ic_menu_search);
						// The URI is messagesTagURI with the tag's numeric id added as the last
						// path segment.
						Uri data = Uri.withAppendedPath(
								MessageResolver.messagesTagURI,
								String.valueOf(tag.getId()));
						menuItemTag.setUri(data);
						// Pre-increment keeps tags in database order right below the section: with
						// the section at index 3, tags land at 4, 5 and 6.
						menu.add(++position, menuItemTag);
					}
				}
				else
					menu.remove(sectionTag);
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			// Any exception, including one from super, skips notifyDataSetChanged and leaves any
			// edits made before the throw in the menu.
			e.printStackTrace();
		}
	}

}
