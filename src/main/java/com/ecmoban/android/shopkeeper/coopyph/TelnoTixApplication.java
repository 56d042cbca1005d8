/*
 * Holds app-wide state for the shopkeeper app. The API base URL is read from the "setting"
 * preferences, with a resource string as its default. The push status comes from a resource
 * integer at startup, and the enabled modules come from a resource string array.
 */
package com.ecmoban.android.shopkeeper.coopyph;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The shopkeeper application: the merchant flag and push state of the signed-in user, the API
 * server in use and the modules this build enables.
 */
public class TelnoTixApplication extends Application {

    /** The "setting" preference that holds the API base URL; res/values gives its default. */
    public static final String SERVER_URL_KEY = "server_url";

    public int isMerchant;
    public int pushStatus;

    /** The current API base URL. */
    public String getServerConfig() {
        // A stored preference wins over the resource default. Nothing in this class writes the
        // preference.
        return getSharedPreferences("setting", MODE_PRIVATE)
                .getString(SERVER_URL_KEY, getString(R.string.server_url));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets the push status from a resource each time the application starts.
        pushStatus = getResources().getInteger(R.integer.push_status);
    }

    public ArrayList<String> getModules() {
        // Arrays.asList is fixed-size. Copying it into an ArrayList gives every caller a new list
        // it can change.
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.modules)));
    }
}
