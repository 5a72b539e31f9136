// Stand-in for Firebase Remote Config, which the package registries don't serve. It holds only the
// members the app calls. Its values come from the settings file that ships with the app,
// assets/remote_config.properties (the base URLs there point at this machine); fetch() reads that
// file again, and activation makes what was read the values in force.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {

    static final String SETTINGS_FILE = "remote_config.properties";

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private Properties active;
    private Properties fetched;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
        this.active = read();
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    private Properties read() {
        Properties values = new Properties();
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            values.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Missing settings file assets/" + SETTINGS_FILE, e);
        }
        return values;
    }

    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * The interval is ignored here, while the library skips a fetch within it and keeps its cached
     * values.
     */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        fetched = read();
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Properties values = fetched != null ? fetched : read();
        fetched = null;
        boolean changed = !values.equals(active);
        active = values;
        return Tasks.forResult(changed);
    }
}
