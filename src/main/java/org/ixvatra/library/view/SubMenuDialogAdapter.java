package org.ixvatra.library.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import org.ixvatra.library.R;
import org.ixvatra.library.model.Constants;
import org.ixvatra.library.model.ContextMenuItem;

/**
 * Lists the items of a menu resource. The list stays empty until updateMessageData reads the
 * menu, so subclasses can finish their own set-up first.
 */
public class SubMenuDialogAdapter extends BaseAdapter {

	protected Context context;
	protected List<ContextMenuItem> menu = new ArrayList<ContextMenuItem>();
	private int menuResId;

	public SubMenuDialogAdapter(Context context, int menuResId) {
		this.context = context;
		this.menuResId = menuResId;
	}

	@Override
	public int getCount() {
		return menu.size();
	}

	@Override
	public Object getItem(int position) {
		return menu.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the menu item id rather than the position.
		return menu.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		if (menu.get(position).isSection())
			rowView = inflater.inflate(R.layout.drawer_list_section, parent, false);
		else
			rowView = inflater.inflate(R.layout.drawer_list_item, parent, false);
		TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
		textView.setText(menu.get(position).getTitle());
		textView.setCompoundDrawablesWithIntrinsicBounds(menu.get(position).getIconId(), 0, 0, 0);
		return rowView;
	}

	/**
	 * Empties the list and reads every item of the menu resource again, in file order. Id, title
	 * and icon come from the android attributes; an item that has a titleCondensed is a section.
	 */
	public void updateMessageData() {
		menu.clear();
		XmlResourceParser parser = context.getResources().getXml(menuResId);
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					int id = parser.getAttributeResourceValue(Constants.MENU_RES_NAMESPACE,
							Constants.MENU_ATTR_ID, 0);
					// A title is either a string resource or plain text.
					int titleId = parser.getAttributeResourceValue(Constants.MENU_RES_NAMESPACE,
							Constants.MENU_ATTR_TITLE, 0);
					String title = titleId != 0 ? context.getString(titleId)
							: parser.getAttributeValue(Constants.MENU_RES_NAMESPACE, Constants.MENU_ATTR_TITLE);
					int icon = parser.getAttributeResourceValue(Constants.MENU_RES_NAMESPACE,
							Constants.MENU_ATTR_ICON, 0);
					ContextMenuItem item = new ContextMenuItem(id, title, icon);
					item.setSection(parser.getAttributeValue(Constants.MENU_RES_NAMESPACE,
							Constants.MENU_ATTR_IS_SECTION) != null);
					menu.add(item);
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		notifyDataSetChanged();
	}
}
