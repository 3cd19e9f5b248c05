/*
 * Picks the feed URL whose prefix matches a message file name. Names starting with the Italian
 * file name use a fixed prefix, and all other names use a prefix built from two of their
 * characters.
 */
package org.bramerix.messages.model;

public class BramerixFeeds {
    private static final String ITA_FEED_PREFIX = "http://italian-feed.example";
    private static final String FEED_PREFIX = "http://feed-";
    private static final String ITA_FILE_NAME = "med_messages_it";

    private String[] feedUrls;

    public BramerixFeeds(final String[] feedUrls) {
        this.feedUrls = feedUrls;
    }

    public String getFeedUrl(final String fileName) {
        String result = null;
        if (feedUrls != null && feedUrls.length > 0) {
            for (int i = 0; i < feedUrls.length; i++) {
                String feedPrefix;
                if (fileName.startsWith(ITA_FILE_NAME)) {
                    feedPrefix = ITA_FEED_PREFIX;
                } else {
                    // Characters at index 13 and 14 name the feed, so a shorter name throws
                    // StringIndexOutOfBoundsException. When no URL matches, the method returns
                    // null.
                    feedPrefix = FEED_PREFIX + fileName.substring(13, 15);
                }
                if (feedUrls[i].startsWith(feedPrefix)) {
                    result = feedUrls[i];
                    break;
                }
            }
        }
        return result;
    }
}
