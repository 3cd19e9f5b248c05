/*
 * Wraps a library Message for comment display and adds a flag that starts false and can be
 * toggled. The copy constructor carries over the source's fields one setter at a time.
 */
package org.bramerix.messages.model;

import org.ixvatra.library.model.Message;

public class BramerixCommentMessage extends Message {
    private boolean isNew;

    public BramerixCommentMessage(String id) {
        super(id);
        isNew = false;
    }

    /**
     * Only the fields set below are copied, so favorites, which has no setter call here, is not
     * carried over.
     */
    public BramerixCommentMessage(Message message) {
        super();
    	isNew = false;
        setId(message.getId());
        setDate(message.getDate());
        setText(message.getText());
        setVisionary(message.getVisionary());
        setType(message.getType());
        setPostid(message.getPostid());
        setPubDate(message.getPubDate());
        setIntentions(message.getIntentions());
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
