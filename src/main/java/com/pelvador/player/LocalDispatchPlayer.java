/*
 * Bridges a DispatchSwitch to the player layer. As the switch's delegate it supplies the dispatch
 * url, the buffer time and an HTTP fetch of dispatch data, and it relays the switch's start, stop
 * and resolution callbacks to a PlayerEventListener. Callers set the dispatch and fallback urls
 * through startWithUrl, which then calls start. Player events come back in through setPlayEvent.
 * currentDpi and urlKey are read at each start, so changing them takes effect on the next start.
 */
package com.pelvador.player;

import android.text.TextUtils;
import android.util.Log;

import com.pelvador.dispatchswitch.DispatchSwitch;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocalDispatchPlayer implements DispatchSwitch.DispatchSwitchDelegate {
    private static final String TAG = "LocalDispatch";
    /**
     * Returned in place of dispatch data when the fetch fails, so the switch then receives this
     * string as its data.
     */
    public String fallbackUrl = "";
    public String dispatchUrl = "";
    public String currentDpi = "same";
    /**
     * Passed to the switch on every start; PelvadorPlayer sets it for each mode.
     */
    public String urlKey = "rtmp_url";
    private DispatchSwitch dispatchSwitch = null;
    private PlayerEventListener listener;
    /**
     * Reported to the switch through GetBufferTimeSec; nothing in this class changes it.
     */
    private int bufferTimeSec = 10;

    public LocalDispatchPlayer() {
        dispatchSwitch = new DispatchSwitch();
        dispatchSwitch.SetDelegate(this);
    }

    @Override
    public int GetBufferTimeSec() {
        return bufferTimeSec;
    }

    @Override
    public String GetDispatchUrl() {
        return dispatchUrl;
    }

    @Override
    public String GetDefaultPlayUrls() {
        return "";
    }

    @Override
    public void OnDispatchWithUrl(String url) {
        // The HTTP fetch blocks the thread the switch calls from, then hands back either the body
        // or the fallback string.
        String json = fetchDispatchData(url, fallbackUrl);
        dispatchSwitch.SetDispatchData(json);
    }

    @Override
    public void OnPlayEvent(int who, String msg) {
        if (listener != null) {
            listener.onEvent(who, msg, "");
        }
    }

    @Override
    public void OnStartWithUrl(String url, String dpi) {
        // Kept so that a later start or redispatch asks for the resolution the switch chose.
        currentDpi = dpi;
        // -260: playback starts with the given url and resolution
        notifyEvent(-260, dpi, url);
    }

    @Override
    public void OnStopPlay() {
        if (listener != null) {
            listener.onStop();
        }
    }

    @Override
    public void OnSupportResolutions(String resolutions) {
        // -261: list of supported resolutions
        notifyEvent(-261, resolutions, "");
    }

    public void setEventListener(PlayerEventListener l) {
        listener = l;
    }

    public void pushMsgInfo() {
        dispatchSwitch.PushMsgInfo();
    }

    public void reset() {
        fallbackUrl = "";
        dispatchUrl = "";
        if (dispatchSwitch != null) dispatchSwitch.Reset();
    }

    public void destroy() {
        // Stops the switch before reset clears the urls, then releases it; afterwards the null
        // checks in reset, stop and setPlayEvent turn those calls into no-ops.
        dispatchSwitch.Stop();
        reset();
        if (dispatchSwitch != null) {
            dispatchSwitch.DeleteDispatchSwitch();
            dispatchSwitch = null;
        }
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(dispatchUrl);
    }

    public void stop() {
        if (dispatchSwitch != null) dispatchSwitch.Stop();
    }

    // Loads the dispatch data from the url; returns the default on any failure
    private String fetchDispatchData(String urlStr, String defaultUrlStr) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.connect();
            // Only a 200 reply yields data; any other code, or an exception, falls through to
            // return the default. Lines are joined without separators, so lines "a" and "b" give
            // "ab".
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                InputStream in = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return defaultUrlStr;
    }

    public void startWithUrl(String url, String defaultUrl) {
        // A new url clears the old state and stores both urls; the same url keeps them and ignores
        // defaultUrl. Either way the method then restarts.
        if (!TextUtils.equals(dispatchUrl, url)) {
            reset();
            dispatchUrl = url;
            fallbackUrl = defaultUrl;
        }
        start();
    }

    public void startWithResolution(String resolution) {
        currentDpi = resolution;
        start();
    }

    public void start() {
        Log.e(TAG, "onStart:mCurrentDPI=" + currentDpi);
        // For this one resolution the switch is re-initialised with the no-switch
        // original-resolution model before starting.
        if (currentDpi.equals("916crop")) {
            dispatchSwitch.Init(DispatchSwitch.PelvaDorDispatchSwitchModel.kPelvaDorNoSwitchOriginalResolutionModel.getValue());
        }
        dispatchSwitch.Start(currentDpi, urlKey);
    }

    public void setPlayEvent(int event, String msg) {
        if (dispatchSwitch != null) dispatchSwitch.SetPlayEvent(event, msg);
    }

    private void notifyEvent(int who, String msg, String extra) {
        if (listener != null) {
            listener.onEvent(who, msg, extra);
        }
    }
}
