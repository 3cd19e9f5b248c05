// Stand-in for Firebase Cloud Messaging, which can't be reached here: it keeps the topics this
// device subscribed to.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /**
     * The subscribed topics, in subscription order.
     */
    public Set<String> getTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
