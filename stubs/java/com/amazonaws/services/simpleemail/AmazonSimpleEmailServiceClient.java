// Stand-in for the AWS SES client (aws-android-sdk-ses, not served). It reaches no server: a sent
// request is logged and kept in memory, as if the service had accepted it.
package com.amazonaws.services.simpleemail;

import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.simpleemail.model.SendEmailRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AmazonSimpleEmailServiceClient {
    private static final List<SendEmailRequest> SENT = Collections.synchronizedList(new ArrayList<SendEmailRequest>());
    private final AWSCredentialsProvider credentialsProvider;
    private Region region;

    public AmazonSimpleEmailServiceClient(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * Only records and logs; the SDK client sends it and returns a SendEmailResult.
     */
    public void sendEmail(SendEmailRequest request) {
        SENT.add(request);
        Log.i("SES", "email from " + request.getSource() + " to " + request.getDestination().getToAddresses()
                + " reply-to " + request.getReplyToAddresses() + " in " + region
                + ": " + request.getMessage().getSubject().getData());
    }

    /** The requests sent so far in this process. */
    public static List<SendEmailRequest> getSentRequests() {
        return new ArrayList<>(SENT);
    }
}
