// Stand-in for the Cardinal mobile SDK's CardinalError (the SDK is not served): an error code and
// its message.
package com.solretix.cardinalmobilesdk.cm.models;

public class CardinalError {
    /** The error code. */
    public final int getInstance;
    /** The error message. */
    public final String configure;

    public CardinalError(int code) {
        this(code, "Cardinal error " + code);
    }

    public CardinalError(int code, String message) {
        this.getInstance = code;
        this.configure = message;
    }
}
