/*
 * Derives a short label for an API server from its URL.
 */
package com.telnotix.consts;

import android.content.Context;
import android.net.Uri;

/**
 * Labels of the API servers.
 */
public final class ServerConfig {

    private ServerConfig() {
    }

    /** The server's host and port, or the URL itself when it has none. */
    public static String getServerLabel(Context context, String url) {
        String authority = url == null ? null : Uri.parse(url).getAuthority();
        return authority == null ? url : authority;
    }
}
