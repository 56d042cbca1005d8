/*
 * Keeps the SDK's settings and the chat connection in one shared instance, created when the class
 * loads. setConnectServer makes this instance the connection's listener, and each state change and
 * message then goes to every registered callback. Messages are split by service_type into custom
 * and ordinary ones. The callback list is copy-on-write, so a callback can register or unregister
 * during a delivery; the loop in progress sees the list as it was when the loop began.
 */
package com.pelvador.framework;

import com.pelvador.framework.connect.ConnectCallback;
import com.pelvador.message.ConnectServer;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the SDK's settings and the chat connection the app gives it, and hands every message and
 * state change of that connection on to the registered callbacks.
 */
public final class FrameworkManager implements ConnectServer.ChatListener {

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static final FrameworkManager INSTANCE = new FrameworkManager();

    public String appId = "";
    public String packageCheck = "";
    public String thirdPartyUserId = "";
    public String atom = "";
    public String baseUrl = "";
    private String messageContext = "";
    private ConnectServer connectServer;
    private final CopyOnWriteArrayList<ConnectCallback> callbacks = new CopyOnWriteArrayList<>();

    private FrameworkManager() {
    }

    public static FrameworkManager getInstance() {
        return INSTANCE;
    }

    public String getMessageContext() {
        return messageContext;
    }

    public void setMessageContext(String messageContext) {
        this.messageContext = messageContext;
    }

    /** Makes this manager the listener of the given connection. */
    public void setConnectServer(ConnectServer server) {
        // Replaces the held connection. The server must not be null, because setListener is called
        // on it.
        connectServer = server;
        server.setListener(this);
    }

    public ConnectServer getConnectServer() {
        return connectServer;
    }

    public void registerCallback(ConnectCallback callback) {
        // The contains check stops a callback from being added twice, so it gets each event once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(ConnectCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onStateChanged(ConnectServer.State state) {
        for (ConnectCallback callback : callbacks) {
            // The connection gives no error code, so callbacks always receive 0.
            callback.onConnectStateChanged(state, 0);
        }
    }

    /** Messages whose service_type is "service_custom" go to onCustomMessage, all others to onMessage. */
    @Override
    public void onMessage(String msg) {
        boolean custom = false;
        try {
            // Text that is not JSON, or has no service_type, counts as an ordinary message.
            custom = "service_custom".equals(new JSONObject(msg).optString("service_type"));
        } catch (Exception ignored) {
        }
        for (ConnectCallback callback : callbacks) {
            // The same choice applies to every callback of one message.
            if (custom) {
                callback.onCustomMessage(msg);
            } else {
                callback.onMessage(msg);
            }
        }
    }
}
