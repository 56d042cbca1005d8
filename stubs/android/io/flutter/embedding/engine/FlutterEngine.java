package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;
import io.flutter.plugin.common.PluginRegistry.Registrar;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Flutter's FlutterEngine (no Flutter engine is served here). It plays the engine
 * for the host: attaches plug-ins to itself and to the activity, hands activity and permission
 * results to the listeners, gives the legacy Registrar, and lets a run send a method call on a
 * channel as Dart would ({@link #invokeMethod}) and read the replies.
 */
public class FlutterEngine implements PluginRegistry, BinaryMessenger, ActivityPluginBinding {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final List<ActivityResultListener> resultListeners = new ArrayList<>();
    private final List<RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding =
            new FlutterPlugin.FlutterPluginBinding(this);
    private Activity activity;

    /**
     * The context is ignored and no native engine or Dart isolate is started, unlike Flutter's
     * FlutterEngine.
     */
    public FlutterEngine(Context context) {
    }

    public PluginRegistry getPlugins() {
        return this;
    }

    @Override
    public void add(FlutterPlugin plugin) {
        // A plug-in whose class was already added is added and attached again here, while
        // Flutter's registry skips it and logs a warning.
        plugins.add(plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (activity != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(this);
        }
    }

    public void attachToActivity(Activity activity) {
        this.activity = activity;
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(this);
            }
        }
    }

    /** Detaches the plug-ins from the activity, then from the engine. */
    public void destroy() {
        for (FlutterPlugin plugin : plugins) {
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(pluginBinding);
        }
        activity = null;
        resultListeners.clear();
        permissionListeners.clear();
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void addActivityResultListener(ActivityResultListener listener) {
        resultListeners.add(listener);
    }

    @Override
    public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
        permissionListeners.add(listener);
    }

    /** Hands the result to the listeners until one takes it; true when one did. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultListener l : new ArrayList<>(resultListeners)) {
            // Stops at the first listener that takes the result; Flutter's activity binding hands
            // the result to every listener and returns whether any took it.
            if (l.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (RequestPermissionsResultListener l : new ArrayList<>(permissionListeners)) {
            // Stops at the first listener that takes the result; Flutter's binding asks every
            // listener.
            if (l.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return true;
            }
        }
        return false;
    }

    /** The legacy registrar: the engine's messenger, its activity and its result listeners. */
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return FlutterEngine.this;
            }

            @Override
            public Activity activity() {
                return activity;
            }

            @Override
            public Registrar addActivityResultListener(ActivityResultListener listener) {
                resultListeners.add(listener);
                return this;
            }

            @Override
            public Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
                permissionListeners.add(listener);
                return this;
            }
        };
    }

    /**
     * Sends a method call on a channel as Dart would, on the calling (main) thread. Replies sent
     * later, from activity results or the main looper, land in the returned reply too. With no
     * handler on the channel the reply is notImplemented, as Dart's missing-plug-in error.
     */
    public DartReply invokeMethod(String channel, String method, Object arguments) {
        DartReply reply = new DartReply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** What Dart got back for one call. */
    public static class DartReply implements MethodChannel.Result {
        public final List<Object> values = new ArrayList<>();
        public boolean notImplemented;
        /** The error code of an error reply. */
        public String error;

        @Override
        public void success(Object result) {
            values.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }

        public boolean answered() {
            return notImplemented || error != null || !values.isEmpty();
        }

        @Override
        public String toString() {
            return notImplemented ? "notImplemented" : error != null ? "error " + error
                    : values.isEmpty() ? "(no reply)"
                    : values.size() == 1 ? String.valueOf(values.get(0)) : values.toString();
        }
    }
}
