// Stand-in for the Cardinal mobile SDK's CardinalEnvironment (the SDK is not served).
package com.solretix.cardinalmobilesdk.models;

public enum CardinalEnvironment {
    STAGING, PRODUCTION
}
