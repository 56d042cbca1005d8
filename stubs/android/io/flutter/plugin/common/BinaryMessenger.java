package io.flutter.plugin.common;

/**
 * Stands in for Flutter's BinaryMessenger (no Flutter embedding is served here): the link
 * between Dart and the host. Calls are handed over as objects, without the binary codec.
 */
public interface BinaryMessenger {

    /** Sets the handler of the calls Dart sends on a channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
