// Stand-in for the AWS SES model (aws-android-sdk-ses, not served): a text part of an email.
package com.amazonaws.services.simpleemail.model;

/**
 * No charset, unlike the SDK's Content.
 */
public class Content {
    private final String data;

    public Content(String data) { this.data = data; }

    public String getData() { return data; }
}
