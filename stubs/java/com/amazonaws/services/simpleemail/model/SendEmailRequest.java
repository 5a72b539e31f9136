// Stand-in for the AWS SES model (aws-android-sdk-ses, not served): one email to send.
package com.amazonaws.services.simpleemail.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SendEmailRequest {
    private final String source;
    private final Destination destination;
    private final Message message;
    private final List<String> replyToAddresses = new ArrayList<>();

    public SendEmailRequest(String source, Destination destination, Message message) {
        this.source = source;
        this.destination = destination;
        this.message = message;
    }

    /**
     * A null collection throws a NullPointerException in this stub, whereas the AWS SDK sets the
     * reply-to list to null.
     */
    public void setReplyToAddresses(Collection<String> addresses) {
        replyToAddresses.clear();
        replyToAddresses.addAll(addresses);
    }

    public String getSource() { return source; }
    public Destination getDestination() { return destination; }
    public Message getMessage() { return message; }
    public List<String> getReplyToAddresses() { return replyToAddresses; }
}
