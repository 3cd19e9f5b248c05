/*
 * Wraps the app's content provider behind typed calls for messages and tags, turning Message and
 * Tag objects into ContentValues on the way in and cursors into lists on the way out. Nearly every
 * message read goes through queryMessageData and every tag read through queryTagData, which open,
 * convert and close the cursor. Per-tag and per-message lookups append an id to a base URI rather
 * than using a selection. The random-pick helpers build on those queries and, for the phrase
 * variants, replace a picked message's text with a single sentence from it.
 */
package org.bramerix.messages.orm;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bramerix.messages.database.MessageProvider;
import org.bramerix.messages.model.BramerixConstants;
import org.ixvatra.library.model.Message;
import org.ixvatra.library.model.MessageCreator;
import org.ixvatra.library.model.Tag;
import org.ixvatra.library.model.TagCreator;

public class MessageResolver
{
	/**
	 * Aliases of the provider's URIs; the tag and message-tag variants take an id appended as the
	 * last path segment.
	 */
	public static final Uri messageURI = MessageProvider.CONTENT_URI_MESSAGE;
	public static final Uri tagURI = MessageProvider.CONTENT_URI_TAG;
	public static final Uri messagesTagURI = MessageProvider.CONTENT_URI_MESSAGES_TAG;
	public static final Uri messageTagURI = MessageProvider.CONTENT_URI_MESSAGE_TAG;
	public static final Uri tagsMessageURI = MessageProvider.CONTENT_URI_TAGS_MESSAGE;
	
	/**
	 * Page size used whenever queryMessageData receives an offset.
	 */
	public static final int LIMIT_VALUE = 200;
	
	private ContentResolver cr;
	   
	//Constructor this class. Resolver is used to deal
	//with the ContentProvider
	public MessageResolver(Context context) 
	{
        cr = context.getContentResolver();
    }
	
	/**
	 * Runs all operations against the provider's authority in one batch call.
	 */
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws RemoteException, OperationApplicationException
	{
		return cr.applyBatch(MessageProvider.AUTHORITY, operations);
		
	}
	
	public int bulkInsertMessageData(Collection<Message> data)
			throws RemoteException
	{
		// Values are filled in the collection's iteration order, one INSERT-mode ContentValues per
		// message; the return is the row count the provider reports.
		ContentValues[] values = new ContentValues[data.size()];
		
		int i = 0;
		for (Message message : data) {
			values[i] = message.getCV(MessageCreator.MessageOperation.INSERT);
			i++;
		}	

		return cr.bulkInsert(messageURI, values);
	}
	
	public int deleteMessageData(String selection, String[] selectionArgs) throws RemoteException
	{
		return cr.delete(messageURI, selection, selectionArgs);
	}

	public String getType(Uri uri) throws RemoteException
	{
		return cr.getType(uri);
	}
	
	public Uri insert(Message messageObject) throws RemoteException
	{
		ContentValues tempCV = messageObject.getCV(MessageCreator.MessageOperation.INSERT);
		return cr.insert(messageURI, tempCV);
	}
  	
	public ParcelFileDescriptor openFileDescriptor(Uri uri, String mode)
			throws RemoteException, FileNotFoundException
	{
		return cr.openFileDescriptor(uri, mode);
	}

	/**
	 * A null projection falls back to the full column set. Paging rides in the sort-order string:
	 * with sortOrder "sort_date DESC" and offset 400 the provider receives "sort_date DESC LIMIT
	 * 200 OFFSET 400"; a null offset leaves the order untouched.
	 */
	public ArrayList<Message> queryMessageData(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, Integer offset) throws RemoteException
	{
	    Cursor result= null;
		ArrayList<Message> rValue = null;
		if(projection==null)
			projection=BramerixConstants.columns_full;
	    String sortOrderPaging=sortOrder==null?"":sortOrder;
	    if(offset!=null)
	    	sortOrderPaging += " LIMIT "+LIMIT_VALUE + " OFFSET " + offset.toString(); 
	    result=cr.query(uri, projection, selection, selectionArgs, sortOrderPaging);
		rValue = new ArrayList<Message>();
		
		// The cursor is converted before it is closed, since the conversion reads from it.
		rValue.addAll(MessageCreator.getMessageDataArrayListFromCursor(result, projection));
		if(result!=null)
			result.close();
		return rValue;
	}
	
	public int updateMessageData(Message message) throws RemoteException
	{
		// The message id goes in the URI path, so no selection is passed and OTHERS-mode values
		// are written.
		Uri uri = Uri.withAppendedPath(messageURI, message.getId());
		return cr.update(uri, message.getCV(MessageCreator.MessageOperation.OTHERS), null, null);
	}	
	
	public ArrayList<Message> findMessages(String selection, String[] selectionArgs) throws RemoteException
	{
		// The findMessage variants differ only in column set and paging: light columns for lists,
		// id columns for id lists, offset paging only in findMessagesWithOffset.
		return queryMessageData(messageURI,  BramerixConstants.columns_light, selection	, selectionArgs , null,null);
	}
	
	public ArrayList<Message> findMessagesWithOffset(String selection, String[] selectionArgs, String sortOrder, int offset) throws RemoteException
	{
		return queryMessageData(messageURI,  BramerixConstants.columns_light, selection, selectionArgs, sortOrder, offset);
	}
	
	public ArrayList<Message> findMessageIDs(String selection, String[] selectionArgs, String sortOrder) throws RemoteException
	{
		return queryMessageData(messageURI,  BramerixConstants.columns_ids, selection, selectionArgs, sortOrder, null);
	}
	
	public String getMaxDownloadDateAsString(){
		String maxDateString = null;
		// Returns null when the provider gives no cursor.
		Cursor cursor = cr.query(MessageProvider.CONTENT_URI_PUBDATE, null, null, null, null);
		if(cursor!=null){
			maxDateString = cursor.getString(cursor.getColumnIndex("pub_date"));
			cursor.close();
		}
		return maxDateString;
	}
	
	public int countMessages(String selection, String[] selectionArgs) throws RemoteException
	{
	    Cursor result= null;
		int rValue = 0;

		// Rows are counted by fetching a two-column cursor and reading its size.
		String[] projection = new String[] { "_id", "sort_date" };
	  	result=cr.query(messageURI, projection, selection, selectionArgs, null);
	  	if( result!= null)
		{
	  		rValue = result.getCount();
			result.close();
		}
  	  	return rValue;
	}
	
	public ArrayList<Message> getLastMessagesData()
	{
		ArrayList<Message> result = new ArrayList<Message>();
	    String sortOrder = "sort_date DESC";
	    ArrayList<Message> messages = null;
		try 
		{
			// Only types 1 and 2 are fetched, newest first, so the result holds the newest message
			// plus, when one exists, the newest of the other type: at most two entries. A
			// RemoteException yields an empty list.
			messages = queryMessageData(messageURI, BramerixConstants.columns_ids, "type in (?, ?)" , new String[]{"1","2"}, sortOrder,null);

		} 
		catch 
		(RemoteException e) 
		{
		}
		if (messages!=null && !messages.isEmpty())
		{
			Message firstMessage = messages.get(0);
			result.add(firstMessage);
			// Add the newest message of the other type as well
			for(Message m : messages){
				if(!m.getType().equals(firstMessage.getType()))
				{
					result.add(m);
					break;
				}				
			}
		}		
		
		return result;
	}
	
	public Message getRandomMessageData()
	{
	    Message result = null;
	    ArrayList<Message> messages = null;
		try 
		{
			messages = queryMessageData(messageURI, BramerixConstants.columns_ids, null, null, null, null);

		} 
		catch 
		(RemoteException e) 
		{
		}
		if (messages!=null && !messages.isEmpty())
		{
			// Math.random lies in [0,1), so ceil(r*n)-1 maps to an index: with 5 messages and r =
			// 0.73, ceil(3.65) = 4, giving index 3.
			int randomIndex = (int)Math.ceil(Math.random() * messages.size()) - 1;
			result = messages.get(randomIndex);		
		}
		return result;
	}
	
	public Message getRandomMessageByWords(String words)
	{
		Message result = null;
		// Full-text MATCH with a trailing "*" makes the last term a prefix search: "sun" becomes
		// "sun*". Failure or no match gives null.
		String selection = "suggest_text_2 MATCH ?";
		String[] selectionArgs = {words + "*"};
		
		ArrayList<Message> messages = null;
		try 
		{
			messages = queryMessageData(messageURI, BramerixConstants.columns_full, selection, selectionArgs, null, null);
		} 
		catch(RemoteException e) 
		{
		}
		if (messages!=null && !messages.isEmpty())
		{
			int count = messages.size();
			int randomIndex = (int)Math.ceil(Math.random() * count) - 1;
			result = messages.get(randomIndex);		
		}
		
		return result;
	}
	
	public Message getRandomStringMessageByWords(String words)
	{
		Message result = getRandomMessageByWords(words);
		String[] wordList;
		// A double quote anywhere means the whole input, quotes stripped, is one search term;
		// otherwise each space-separated word is a term. Input "\"good day\"" gives the term "good
		// day", input "sun rain" gives "sun" and "rain".
		if (words.indexOf("\"") != -1)
		{
			wordList = new String[] {words.replace("\"", "")};
		}
		else
		{
			wordList = TextUtils.split(words, " ");
		}
		
		if (result != null)
		{
			// TextUtils.split takes a regular expression, hence the escaped dot; the text is cut
			// into sentences at each period.
			String[] listOfPhrases = TextUtils.split(result.getText(), "\\.");
			List<String> listOfLines = new ArrayList<String>();
		
			for (int a=0 ; a < listOfPhrases.length; a++)
			{
				for (int i = 0; i < wordList.length; i++)
				{
					// Case-insensitive substring test; the inner break keeps a sentence from being
					// added once per matching term.
					if (listOfPhrases[a].toLowerCase().indexOf(wordList[i].toLowerCase()) != -1)
					{
						listOfLines.add(listOfPhrases[a]);
						break;
					}
				}
			}
			if (!listOfLines.isEmpty()) 
			{
				int count = listOfLines.size();
				int randomIndex = (int) Math.ceil(Math.random() * count) - 1;
				// The returned message is changed in place to hold only the one chosen sentence;
				// no matching sentence gives null rather than the whole message.
				result.setText(listOfLines.get(randomIndex));
			}
			else
			{
				result = null;
			}
		}
		
		return result;
	}
	public Message getRandomMessageByTag(String tagId)
	{
		Message result = null;
		// Messages of a tag are addressed by appending the tag id to the path, with no selection.
		Uri uri = Uri.withAppendedPath(messagesTagURI, tagId);
		
		ArrayList<Message> messages = null;
		try {
			messages = queryMessageData(uri, BramerixConstants.columns_full, null, null, null, null);
		} 
		catch (RemoteException e) 
		{
		}
		if (messages!=null && !messages.isEmpty())
		{
			int count = messages.size();
			int randomIndex = (int)Math.ceil(Math.random() * count) - 1;
			result = messages.get(randomIndex);		
		}
		
		return result;
	}
	
	public Message getRandomStringMessageByTag(String tagId)
	{
		Message result = getRandomMessageByTag(tagId);
		if (result != null)
		{
			// Unlike the word variant, any sentence may be chosen, with no filtering.
			String[] listOfPhrases = TextUtils.split(result.getText(), "\\.");
			if (listOfPhrases != null)
			{
				int count = listOfPhrases.length;
				int randomIndex = 0;
				String line = "";
				int index = 0;
				// Pick a random non-empty phrase, giving up after 100 tries
				while (line.length()==0 && index < 100)
				{
					randomIndex = (int)Math.ceil(Math.random() * count) - 1;
					line = listOfPhrases[randomIndex].trim();
					index++;
				}
				result.setText(line);
			}
			else
			{
				result = null;
			}		
		}
		return result;
	}
	
	/**
	 * Each tag-based finder builds the same tag URI and varies only columns and paging.
	 */
	public ArrayList<Message> findMessagesByTag(long tagId, String sortOrder) throws RemoteException
	{
		Uri uri = Uri.withAppendedPath(messagesTagURI, String.valueOf(tagId));
		return queryMessageData(uri, BramerixConstants.columns_light, null, null, sortOrder, null);
	}
	
	public ArrayList<Message> findMessagesByTagWithOffset(long tagId, String sortOrder, int offset) throws RemoteException
	{
		Uri uri = Uri.withAppendedPath(messagesTagURI, String.valueOf(tagId));
		return queryMessageData(uri, BramerixConstants.columns_light, null, null, sortOrder, offset);
	}
	
	public ArrayList<Message> findMessageIDs(long tagId, String sortOrder) throws RemoteException
	{
		Uri uri = Uri.withAppendedPath(messagesTagURI, String.valueOf(tagId));
		return queryMessageData(uri, BramerixConstants.columns_ids, null, null, sortOrder, null);
	}
	
	public int countMessagesByTag(long tagId) throws RemoteException
	{
		Uri uri = Uri.withAppendedPath(messagesTagURI, String.valueOf(tagId));
	    Cursor result= null;
		int rValue = 0;

		String[] projection = new String[] { "_id", "sort_date" };
	  	// Counts a tag's messages the same way countMessages does, by cursor size.
	  	result=cr.query(uri, projection, null, null, null);
	  	if( result!= null)
		{
	  		rValue = result.getCount();
			result.close();
		}
  	  	return rValue;
	}
	
	/**
	 * A null id or no matching row both give null; with several rows only the first is returned.
	 */
	public Message getMessageViaMessageID(Long messageID) throws RemoteException
	{
		if(messageID != null)
		{
			String[] selectionArgs= new String[] {String.valueOf(messageID)};
			ArrayList<Message> results = queryMessageData(messageURI, BramerixConstants.columns_full, "_id= ?",selectionArgs,null,null);
			if(results.size() > 0)
				return results.get(0);
			else
				return null;
		}
		else
		{
			return null;
		}
	}

	public int deleteMessageWithMessageID(Message message) throws RemoteException 
	{
        // Deletes by selection on _id rather than by an id in the URI.
        String[] args = {String.valueOf(message.getId())};
		return deleteMessageData("_id = ? ", args);
	}
	
	/**
	 * Messages without an id are skipped and reported as 0 rows updated.
	 */
	public int updateMessageWithMessageID(Message data) throws RemoteException 
	{		
		int result=0;
		if( data.getId()!=null)
		{
			result = updateMessageData(data);
		}
		return result;
	}
	
	public ArrayList<String> getTopMessageGiver()
	{
		ArrayList<String> givers = new ArrayList<String>();
		return givers;
	}
	
	public Uri insert(String tagName) throws RemoteException
	{
		// The tag row's values come from the Tag built from the name alone, in INSERT mode.
		Tag tag = new Tag(tagName);
		ContentValues tempCV = tag.getCV(MessageCreator.MessageOperation.INSERT);
		return cr.insert(tagURI, tempCV);
	}
	
	public Tag getTagViaTagID(Long tagID) throws RemoteException
	{
		if(tagID != null)
		{
			String[] selectionArgs= new String[] {String.valueOf(tagID)};
			ArrayList<Tag> results = queryTagData(tagURI, null, "_id= ?",selectionArgs,null);
			if(results.size() > 0)
				return results.get(0);
			else
				return null;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Sorted by tag name; a RemoteException makes the result null, not an empty list.
	 */
	public ArrayList<Tag> getAllTagData()
	{
		ArrayList<Tag> result = null;
		try 
		{
			result = queryTagData(tagURI, null, null, null, "tag_name");
 
		} 
		catch 
		(RemoteException e) 
		{
		}
		
		return result;
	}
	
	public ArrayList<Tag> queryTagData(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws RemoteException
	{
	    Cursor result= null;
		ArrayList<Tag> rValue = null;
	    // Unlike queryMessageData, projection and sort order are passed as given, with no default
	    // columns and no paging.
	    result=cr.query(uri, projection, selection, selectionArgs, sortOrder);
		rValue = new ArrayList<Tag>();
		
		rValue.addAll(TagCreator.getTagDataArrayListFromCursor(result));
		if(result!=null)
			result.close();
		return rValue;
	}
	
	public int deleteTagWithTagID(String tagID) throws RemoteException 
	{
		// Deletion targets the single tag whose id is appended to the tag URI.
		Uri uri = Uri.withAppendedPath(tagURI, tagID);
		return cr.delete(uri, null, null);
	}

	public int bulkInsertMessageTagData(ContentValues[] values)
			throws RemoteException
	{
		return cr.bulkInsert(messageTagURI, values);
	}

	
	public ArrayList<Tag> getTagsByViaMessageID(long id)
	{
		ArrayList<Tag> result = null;
		// Lists the tags of one message through the message id in the path; null on
		// RemoteException.
		Uri uri = Uri.withAppendedPath(tagsMessageURI, String.valueOf(id));
		
		try 
		{
			result = queryTagData(uri, null, null, null, null);
 
		} 
		catch 
		(RemoteException e) 
		{
		}
		
		return result;
	}
}
