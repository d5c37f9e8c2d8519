/*
 * Stand-in for Firebase Remote Config (not served by Maven Central). Instead of the Firebase
 * service, fetch() reads key=value lines from the file named by FILE (relative to the working
 * folder); activateFetched() makes the fetched values the ones getString() returns.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static String FILE = "stubs/remote-config.properties";
    private static FirebaseRemoteConfig instance;
    private Properties fetched;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(FILE)) {
            values.load(in);
        } catch (IOException e) {
            return new Task<Void>(false);
        }
        fetched = values;
        return new Task<Void>(true);
    }

    public boolean activateFetched() {
        if (fetched == null)
            return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
