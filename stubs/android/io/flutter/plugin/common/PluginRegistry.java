package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Stands in for Flutter's PluginRegistry: the listener types the host hands activity and
 * permission results to, and the legacy Registrar a plug-in registers through.
 */
public interface PluginRegistry {

    interface ActivityResultListener {
        /** True when the listener took the result. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        /** True when the listener took the result. */
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * This Registrar lacks context() and textures(), which Flutter's Registrar declares.
     */
    interface Registrar {
        BinaryMessenger messenger();

        Activity activity();

        Registrar addActivityResultListener(ActivityResultListener listener);

        Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
    }
}
