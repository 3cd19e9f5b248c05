/*
 * Feeds a message list view with the messages of one tag, read a page at a time through the
 * resolver's tag-based queries. The tag id is kept as a string and parsed on every call; a missing
 * or non-numeric id leaves the list empty and counts at 0, with errors printed rather than thrown.
 */
package org.bramerix.messages.orm;

import android.content.Context;

import java.util.ArrayList;

import org.ixvatra.library.model.Message;

public class MessageTagAdapter extends AMessageAdapter
{
	private String idTag;
	
	public MessageTagAdapter(Context c, String idTag)
	{
		super(c);
		this.idTag = idTag;
		// The first page, offset 0, is loaded right away.
		updateData(idTag);
	}
	
	@Override
	public int updateData(String argument)
	{
		int result = 0;
		this.idTag = argument;
		
		try{
			messages.clear();
			// A null or empty id clears the list and returns 0 without querying.
			if(argument != null && !"".equals(argument)){
				ArrayList<Message> list = messageResolver.findMessagesByTagWithOffset(Long.parseLong(argument), sortOrder, 0);
				messages.addAll(list);			
			}
			result = messages.size();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Also after a failure, which leaves the list cleared.
		notifyDataSetChanged();
		return result;
	}
	
	@Override
	public void updateMessageData(int offset)
	{
		try{
			// The list is replaced by the page at the given offset, not extended.
			messages.clear();
			ArrayList<Message> list = messageResolver.findMessagesByTagWithOffset(Long.parseLong(idTag), sortOrder, offset);
			messages.addAll(list);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Also after a failure, which leaves the list cleared.
		notifyDataSetChanged();
	}
	
	@Override
	public int getSummaryCount()
	{
		int count = 0;
		try
		{
			// Counts all of the tag's messages, not just the loaded page; 0 on failure.
			count = messageResolver.countMessagesByTag(Long.parseLong(idTag));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return count;
	}
	
	@Override
	public ArrayList<Message> findMessageIDs()
	{
		ArrayList<Message> messageIDs = new ArrayList<Message>();
		try
		{
			messageIDs = messageResolver.findMessageIDs(Long.parseLong(idTag), sortOrder);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return messageIDs;
	}
}
