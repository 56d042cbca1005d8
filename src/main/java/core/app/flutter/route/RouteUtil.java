/*
 * Turns a page name and a parameter map into one JSON string; any exception while building is
 * swallowed, so the string holds whatever was put before it, at worst "{}".
 */
package core.app.flutter.route;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the initial route handed to the Flutter host: the page and its parameters as JSON,
 * {"page": page, "params": {...}}.
 */
public final class RouteUtil {

    private RouteUtil() {
    }

    public static String buildRoute(Context context, String page, Map<String, Object> params) {
        JSONObject route = new JSONObject();
        try {
            route.put("page", page);
            route.put("params", new JSONObject(params));
        } catch (Exception ignored) {
        }
        return route.toString();
    }
}
