// Stand-in for the Cardinal mobile SDK's CardinalValidateReceiver (the SDK is not served).
package com.solretix.cardinalmobilesdk.services;

import android.content.Context;

import com.solretix.cardinalmobilesdk.models.ValidateResponse;

public interface CardinalValidateReceiver {
    void onValidated(Context context, ValidateResponse validateResponse, String serverJwt);
}
