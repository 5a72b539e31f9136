package com.solretix.a;

import android.util.Log;

/**
 * Error reporter of configure: records the errors and the environment they happened in.
 */
public class valueOf {
    /**
     * One shared reporter, so the environment set by cca_continue(String) applies to every later
     * error.
     */
    private static final valueOf INSTANCE = new valueOf();
    private String environment = "";

    public static valueOf cca_continue() {
        return INSTANCE;
    }

    public void configure(String code, String message, String source) {
        // Only written to the log; nothing is kept or rethrown.
        Log.e("Cardinal", code + " " + message + " " + source + " " + environment);
    }

    public void cca_continue(String environment) {
        this.environment = environment;
    }
}
