package io.flutter.embedding.engine.plugins.activity;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Stands in for Flutter's ActivityPluginBinding: where an activity-aware plug-in registers for
 * the activity's results.
 */
public interface ActivityPluginBinding {

    /**
     * Lacks getActivity, which Flutter's binding provides.
     */
    void addActivityResultListener(PluginRegistry.ActivityResultListener listener);

    void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
