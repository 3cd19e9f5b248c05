/*
 * Orders sub-comments by getUpdated() ascending, so older ones sort first and equal times compare
 * as 0.
 */
package org.bramerix.messages.model;

import java.util.Comparator;

public class BramerixSubCommentComparator implements Comparator<BramerixSubComment> {

    @Override
    public int compare(BramerixSubComment lhs, BramerixSubComment rhs) {
        int result = 0;
        if (lhs.getUpdated().after(rhs.getUpdated())) {
            result = 1;
        } else if (lhs.getUpdated().before(rhs.getUpdated())) {
            result = -1;
        }
        return result;
    }
}
