package org.bramerix.messages.orm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.bramerix.messages.R;
import org.ixvatra.library.model.Tag;

/**
 * Supplies tag rows to a list widget, holding the tags in memory and reloading them from the
 * provider through MessageResolver. The constructor loads every tag, and updateTagData later
 * narrows the list by a name prefix; each reload clears the list first and notifies observers on
 * success.
 */
public class TagAdapter extends BaseAdapter 
{
	private Context mContext;
	private MessageResolver messageResolver;
	private ArrayList<Tag> tags;

	public TagAdapter(Context c) 
	{
		tags = new ArrayList<Tag>();
        mContext = c;
        messageResolver = new MessageResolver(c);
        updateTagData(null);
    }
 
	@Override
    public int getCount() 
	{
    	  return (tags!=null)?tags.size():0;
	}

	@Override
	public Object getItem(int position) 
	{
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The row id is the tag's own id converted to a long.
		return Long.valueOf(tags.get(position).getId());
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Rows are inflated only when there is no view to reuse; the name text is set on every
		// call, so a reused row shows the current position's tag.
		View rowView = convertView;
		if (rowView == null) {
			// Inflate a new row only when there is no view to reuse
			LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.fragment_tag_adapter, parent, false);
			rowView.setTag(tags.get(position));
		}
	    TextView tagName = (TextView) rowView.findViewById(R.id.tag_name);
	    tagName.setText(tags.get(position).getTagName());
		return rowView;
    }
	
	public void updateTagData(String filterWord)
	{
		try
		{
			tags.clear();
			String selection = null;
			String[] selectionArgs = null;
			// A null or empty filter selects all tags. Otherwise the filter becomes a LIKE prefix:
			// "fa" matches names starting with "fa".
			if (filterWord != null && filterWord.length()>0){
				selection = new String("tag_name like ? ");
				selectionArgs = new String[]{filterWord+"%"};
			}
			final String sortOrder = "tag_name ASC";
			ArrayList<Tag> list = messageResolver.queryTagData(MessageResolver.tagURI, null, selection, selectionArgs, sortOrder);
			tags.addAll(list);
			notifyDataSetChanged();
		}
		catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	public ArrayList<Tag> getTags() 
	{
		// Returns the adapter's own list, not a copy, so changes by the caller show up in the
		// adapter.
		return (tags!=null)?tags:null;
	}
}
