/*
 * Concrete adapter that loads messages with an optional full-text filter and stores that filter,
 * so later paging, counting and id lookups reuse it. updateData sets the query first and then
 * counts. Each failure is printed and leaves an empty list or a zero result.
 */
package org.bramerix.messages.orm;

import android.content.Context;

import java.util.ArrayList;

import org.ixvatra.library.model.Message;

public class MessageAdapter extends AMessageAdapter {
    /**
     * Null until a query has been set, and it stays null for an empty filter.
     */
    private String selection = null;
    private String[] selectionArgs = null;

    public MessageAdapter(Context c) {
        super(c);
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    @Override
    public int updateData(final String filter) {
        int retValue = 0;
        String whereClause = null;
        String[] selectionArgs = null;

        try {
            if ( filter != null && filter.length() > 0) {
                whereClause = new String("suggest_text_2 MATCH ? ");
                // The trailing * makes MATCH a prefix search, so the filter "ab" matches words
                // that begin with ab.
                selectionArgs = new String[] { filter + '*' };
            }

            updateMessageData(whereClause, selectionArgs);

            // This must come after the update, because the count reads the selection that call has
            // just stored.
            retValue = getSummaryCount();

        } catch (Exception ex) {
            // stampa stack trace
            ex.printStackTrace();
        }
        return retValue;
    }

    public void updateMessageData(final String selection, final String[] selectionArgs) {
        ArrayList<Message> tmpmessages;
        try {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            // The list is cleared before the query so that a failure cannot leave old rows mixed
            // with new ones.
            messages.clear();
            tmpmessages = messageResolver.findMessagesWithOffset(selection, selectionArgs, sortOrder, 0);
            messages.addAll(tmpmessages);
        } catch (Exception ex) {
            // stampa stack trace
            ex.printStackTrace();
        }
        // Also after a failed query, which leaves the list cleared.
        notifyDataSetChanged();
    }

    public void updateMessageData(int offset) {
        ArrayList<Message> tmpmessages;
        try {
            messages.clear();
            // Reuses the last stored selection, so only the offset changes from one page to the
            // next.
            tmpmessages = messageResolver.findMessagesWithOffset(selection, selectionArgs, sortOrder, offset);
            messages.addAll(tmpmessages);
        } catch (Exception ex) {
            // stampa stack trace
            ex.printStackTrace();
        }
        // Also after a failed query, which leaves the list cleared.
        notifyDataSetChanged();
    }

    public int getSummaryCount() {
        int retValue = 0;
        try {
            retValue = messageResolver.countMessages(getSelection(), getSelectionArgs());
        } catch (Exception ex) {
            // stampa stack trace
            ex.printStackTrace();
        }
        return retValue;
    }

    public ArrayList<Message> findMessageIDs() {
        ArrayList<Message> retValue = new ArrayList<Message>();
        try {
            // On failure the method returns the empty list created above.
            retValue = messageResolver.findMessageIDs(selection, selectionArgs, sortOrder);
        } catch (Exception ex) {
            // stampa stack trace
            ex.printStackTrace();
        }
        return retValue;
    }

}
