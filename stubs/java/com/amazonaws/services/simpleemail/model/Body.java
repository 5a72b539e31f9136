// Stand-in for the AWS SES model (aws-android-sdk-ses, not served): the body of an email.
package com.amazonaws.services.simpleemail.model;

/**
 * Text part only; the SDK's Body also carries an HTML part.
 */
public class Body {
    private final Content text;

    public Body(Content text) { this.text = text; }

    public Content getText() { return text; }
}
