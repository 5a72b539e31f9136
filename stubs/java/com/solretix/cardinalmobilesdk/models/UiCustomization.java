// Stand-in for the Cardinal mobile SDK's UI customization holder (the SDK is not served).
package com.solretix.cardinalmobilesdk.models;

public class UiCustomization {
}
