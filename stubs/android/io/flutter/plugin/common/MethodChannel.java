package io.flutter.plugin.common;

/**
 * Stands in for Flutter's MethodChannel: a named channel on a messenger whose handler answers the
 * calls Dart sends on it.
 */
public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The reply to one call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // Handler exceptions propagate here; Flutter's channel turns them into error replies.
        messenger.setMessageHandler(name, handler);
    }
}
