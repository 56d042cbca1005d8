package io.flutter.embedding.engine.plugins.activity;

/**
 * Stands in for Flutter's ActivityAware: a plug-in told when the engine is attached to an
 * activity and detached from it.
 */
public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
