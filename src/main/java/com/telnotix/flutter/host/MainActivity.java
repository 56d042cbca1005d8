/*
 * Hosts the Flutter UI and registers UtilsPlugin, built with this activity, on the engine.
 */
package com.telnotix.flutter.host;

import com.telnotix.util.Logger;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import plugin.utils.UtilsPlugin;

/**
 * The Flutter host: shows the route of the "route" extra and adds the app's plug-in to the
 * engine.
 */
public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Logs the starting route for debugging.
        Logger.d("route " + getInitialRoute());
        flutterEngine.getPlugins().add(new UtilsPlugin(this));
    }
}
