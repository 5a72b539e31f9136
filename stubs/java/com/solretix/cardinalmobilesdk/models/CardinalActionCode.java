// Stand-in for the Cardinal mobile SDK's CardinalActionCode (the SDK is not served).
package com.solretix.cardinalmobilesdk.models;

public enum CardinalActionCode {
    SUCCESS, NOACTION, FAILURE, ERROR, CANCEL, TIMEOUT
}
