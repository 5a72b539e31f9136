/*
 * Checks two single-letter flags on a setDividerDrawable object, then either applies the UI
 * customization from the configuration parameters or fails with an error code. Cardinal is the
 * entry point. On failure it calls sendError, which passes the code through the shared
 * errorReporter and, when a receiver is given, hands the receiver a ValidateResponse carrying the
 * ERROR action code. Each call rewrites the static branchSeed and branchState, so the branch a
 * call takes depends on earlier calls.
 */
package com.solretix.a;

import android.app.Activity;
import com.solretix.cardinalmobilesdk.cm.models.CardinalError;
import com.solretix.cardinalmobilesdk.models.CardinalActionCode;
import com.solretix.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.solretix.cardinalmobilesdk.models.ValidateResponse;
import com.solretix.cardinalmobilesdk.services.CardinalValidateReceiver;

public final class configure extends setTextLocale {
    // Counters whose parity selects the branches taken below
    private static int branchSeed = 0;
    private static int branchState = 1;
    /**
     * Obtained once when the class loads and shared by every call. It receives each error and the
     * environment name.
     */
    private static final valueOf errorReporter = valueOf.cca_continue();

    configure() {
    }

    /**
     * Both flag fields must be non-null, because equalsIgnoreCase is called on them directly.
     */
    public static void Cardinal(setDividerDrawable setdividerdrawable, Activity activity, CardinalConfigurationParameters cardinalConfigurationParameters, CardinalValidateReceiver cardinalValidateReceiver, String str) {
        int i = branchSeed + 92;
        // (i & -1) is i and (i | -1) is -1, so this is branchSeed + 91. With branchSeed 0 it gives
        // 91, which is odd, so the flag checks below run.
        int i2 = (i & -1) + (i | -1);
        branchState = i2 % 128;
        if (i2 % 2 != 0) {
            // A setEnvironment of Y or N, in any case, falls through to the 10607 error below.
            // Only other values go on to check the second flag.
            if (!setdividerdrawable.setEnvironment.equalsIgnoreCase("Y")) {
                int i3 = branchSeed + 3;
                branchState = i3 % 128;
                int i4 = i3 % 2;
                if (!setdividerdrawable.setEnvironment.equalsIgnoreCase("N")) {
                    // When setEnvironment is neither Y nor N, a CardinalError flag other than N
                    // reports 10608, while N applies the UI customization.
                    if (!setdividerdrawable.CardinalError.equalsIgnoreCase("N")) {
                        sendError(cardinalValidateReceiver, new CardinalError(10608), activity, cardinalConfigurationParameters, str);
                        int i5 = branchState;
                        int i6 = i5 & 107;
                        // The xor part plus twice the and part is a sum, so this equals
                        // branchState + 107.
                        int i7 = ((i5 | 107) & ~i6) + (i6 << 1);
                        branchSeed = i7 % 128;
                        if (i7 % 2 != 0) {
                            Object obj = null;
                            obj.hashCode();
                        }
                        return;
                    }
                    int i8 = branchSeed + 113;
                    branchState = i8 % 128;
                    int i9 = i8 % 2;
                    configure(activity, setdividerdrawable, cardinalConfigurationParameters.getUICustomization());
                    int i10 = branchState;
                    int i11 = i10 & 63;
                    // i12 is branchState | 63, and the next line adds branchState & 63 to it,
                    // which gives branchState + 63.
                    int i12 = -(-((i10 ^ 63) | i11));
                    int i13 = (i12 & i11) + (i12 | i11);
                    branchSeed = i13 % 128;
                    int i14 = i13 % 2;
                    return;
                }
            }
            sendError(cardinalValidateReceiver, new CardinalError(10607), activity, cardinalConfigurationParameters, str);
            int i15 = branchSeed + 99;
            branchState = i15 % 128;
            int i16 = i15 % 2;
            return;
        }
        setdividerdrawable.setEnvironment.equalsIgnoreCase("Y");
        Object obj = null;
        obj.hashCode();
    }

    private static void sendError(CardinalValidateReceiver cardinalValidateReceiver, CardinalError cardinalError, Activity activity, CardinalConfigurationParameters cardinalConfigurationParameters, String str) {
        int i = branchSeed;
        // Equals branchSeed + 15. Starting from 0 this gives 15, which is odd, so the else branch
        // both reports the error and notifies the receiver.
        int i2 = ((i | 15) << 1) - (i ^ 15);
        branchState = i2 % 128;
        if (!(i2 % 2 != 0)) {
            errorReporter.configure(String.valueOf(cardinalError.getInstance), cardinalError.configure, str);
        } else {
            errorReporter.configure(String.valueOf(cardinalError.getInstance), cardinalError.configure, str);
            // A null receiver skips only the callback, because the error has already been
            // reported.
            if (cardinalValidateReceiver != null) {
                ValidateResponse validateResponse = new ValidateResponse(CardinalActionCode.ERROR, cardinalError);
                // Needs configuration parameters with a non-null environment.
                errorReporter.cca_continue(cardinalConfigurationParameters.getEnvironment().toString());
                // The receiver gets the application context rather than the activity, with an
                // empty string as the last argument.
                cardinalValidateReceiver.onValidated(activity.getApplicationContext(), validateResponse, "");
                int i3 = branchSeed;
                int i4 = ((i3 | 13) << 1) - (i3 ^ 13);
                branchState = i4 % 128;
                int i5 = i4 % 2;
            }
            int i6 = branchSeed;
            // Same form as above, giving branchSeed + 125.
            int i7 = ((i6 | 125) << 1) - (i6 ^ 125);
            branchState = i7 % 128;
            if ((i7 % 2 == 0 ? '[' : '?') != '[') {
                return;
            }
            int i8 = 35 / 0;
            return;
        }
        Object obj = null;
        obj.hashCode();
    }
}
