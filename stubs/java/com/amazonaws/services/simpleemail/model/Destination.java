// Stand-in for the AWS SES model (aws-android-sdk-ses, not served): the recipients of an email.
package com.amazonaws.services.simpleemail.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * No cc or bcc recipients, unlike the SDK's Destination.
 */
public class Destination {
    private final List<String> toAddresses = new ArrayList<>();

    public Destination withToAddresses(Collection<String> addresses) {
        toAddresses.addAll(addresses);
        return this;
    }

    public List<String> getToAddresses() { return toAddresses; }
}
