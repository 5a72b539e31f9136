// Stand-in for the Cardinal mobile SDK's ValidateResponse (the SDK is not served): the action code
// of a validation and its error.
package com.solretix.cardinalmobilesdk.models;

import com.solretix.cardinalmobilesdk.cm.models.CardinalError;

public class ValidateResponse {
    private final CardinalActionCode actionCode;
    private final CardinalError error;

    public ValidateResponse(CardinalActionCode actionCode, CardinalError error) {
        this.actionCode = actionCode;
        this.error = error;
    }

    public CardinalActionCode getActionCode() {
        return actionCode;
    }

    public CardinalError getError() {
        return error;
    }
}
