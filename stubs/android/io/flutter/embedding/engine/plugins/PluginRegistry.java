package io.flutter.embedding.engine.plugins;

/**
 * Stands in for the engine's plug-in registry of Flutter's embedding.
 */
public interface PluginRegistry {

    /** Attaches the plug-in to the engine, and to the activity when one is attached. */
    void add(FlutterPlugin plugin);
}
