/*
 * Chooses what to play and moves on when playback fails. Start stores the resolution and url key,
 * then asks the delegate to fetch data. Only one SetDispatchData call is accepted per Start; it
 * picks a resolution, fills urls and starts the first one. SetPlayEvent moves index forward on
 * each play error. Every public method is synchronized, so calls from player and network threads
 * see the same state. Delegate callbacks run while the lock is held.
 */
package com.pelvador.dispatchswitch;

import com.pelvador.player.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the url to play. Start asks the delegate for the dispatch data
 * ({"code":200,"data":{urlKey:{resolution:[url,...]}}}), reports the resolutions it offers and
 * starts the first url of the asked resolution ("same" or the first one when it is not offered).
 * A play error moves to the next url of that resolution; with none left it reports
 * {@link #kPlayFailed}. Other play events are handed on.
 */
public class DispatchSwitch {

    public interface DispatchSwitchDelegate {
        int GetBufferTimeSec();

        String GetDispatchUrl();

        String GetDefaultPlayUrls();

        /** Fetches the dispatch data from url and hands it back through SetDispatchData. */
        void OnDispatchWithUrl(String url);

        void OnPlayEvent(int who, String msg);

        void OnStartWithUrl(String url, String dpi);

        void OnStopPlay();

        void OnSupportResolutions(String resolutions);
    }

    public enum PelvaDorDispatchSwitchModel {
        kPelvaDorDefaultModel(0),
        /** Always plays the original resolution ("same"). */
        kPelvaDorNoSwitchOriginalResolutionModel(1);

        private final int value;

        PelvaDorDispatchSwitchModel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Reported through OnPlayEvent when no url of the resolution is left to play. */
    public static final int kPlayFailed = 3;
    public static final String kOriginalResolution = "same";

    private DispatchSwitchDelegate delegate;
    private int model = PelvaDorDispatchSwitchModel.kPelvaDorDefaultModel.getValue();
    private String dpi = kOriginalResolution;
    private String urlKey = "";
    /**
     * True from Start until the first SetDispatchData. Data that arrives later, or without a
     * Start, is ignored.
     */
    private boolean waiting;
    /**
     * True once a url has been started. Play errors move the switch only while this is set.
     */
    private boolean running;
    private JSONObject resolutions;
    private final List<String> urls = new ArrayList<>();
    /**
     * Position in urls of the url now playing.
     */
    private int index;

    public synchronized void SetDelegate(DispatchSwitchDelegate delegate) {
        this.delegate = delegate;
    }

    public synchronized void Init(int model) {
        this.model = model;
    }

    public synchronized void Start(String dpi, String urlKey) {
        if (delegate == null) {
            return;
        }
        this.dpi = dpi;
        this.urlKey = urlKey;
        // Clearing running keeps errors from the previous url from advancing the new round.
        running = false;
        waiting = true;
        delegate.OnDispatchWithUrl(delegate.GetDispatchUrl());
    }

    /** Takes the data a Start asked for; the delegate's default urls stand in when it is unusable. */
    public synchronized void SetDispatchData(String json) {
        if (delegate == null || !waiting) {
            return;
        }
        waiting = false;
        // parse looks under the urlKey that Start stored.
        JSONObject found = parse(json);
        if (found == null) {
            found = parse(delegate.GetDefaultPlayUrls());
        }
        if (found == null) {
            delegate.OnPlayEvent(kPlayFailed, "no dispatch data");
            return;
        }
        resolutions = found;
        // Reports the offered resolution names as a JSON array string, such as ["same","720p"].
        delegate.OnSupportResolutions(found.names().toString());
        String chosen = kOriginalResolution;
        if (model != PelvaDorDispatchSwitchModel.kPelvaDorNoSwitchOriginalResolutionModel.getValue()) {
            // With {"720p":[...],"same":[...]} and dpi "1080p", "same" is chosen; with only
            // {"480p":[...]}, "480p" is chosen. In the no-switch model "same" is kept even when it
            // is not offered, which leaves urls empty.
            chosen = found.has(dpi) ? dpi : found.has(kOriginalResolution) ? kOriginalResolution : found.names().optString(0);
        }
        urls.clear();
        JSONArray list = found.optJSONArray(chosen);
        // A value that is not an array gives a null list, so urls stays empty.
        for (int i = 0; list != null && i < list.length(); i++) {
            urls.add(list.optString(i));
        }
        if (urls.isEmpty()) {
            delegate.OnPlayEvent(kPlayFailed, "no url for " + chosen);
            return;
        }
        // dpi now holds the resolution actually playing, and later urls are started with it.
        dpi = chosen;
        index = 0;
        running = true;
        delegate.OnStartWithUrl(urls.get(0), chosen);
    }

    private JSONObject parse(String json) {
        try {
            JSONObject base = new JSONObject(json);
            JSONObject data = base.optJSONObject("data");
            JSONObject byDpi = data == null ? null : data.optJSONObject(urlKey);
            // A result needs code 200 and a non-empty object at data.urlKey. A missing part, a
            // malformed or null string, or any exception gives null.
            return base.optInt("code") == 200 && byDpi != null && byDpi.length() > 0 ? byDpi : null;
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void SetPlayEvent(int event, String msg) {
        if (delegate == null) {
            return;
        }
        // Non-error events are passed on unchanged, even when nothing is running.
        if (event != Constants.EVENT_PLAY_ERROR) {
            delegate.OnPlayEvent(event, msg);
        } else if (running && index + 1 < urls.size()) {
            index++;
            // The failed url is stopped before the next one is started.
            delegate.OnStopPlay();
            delegate.OnStartWithUrl(urls.get(index), dpi);
        } else if (running) {
            running = false;
            delegate.OnPlayEvent(kPlayFailed, msg);
        }
    }

    /** Reports the offered resolutions again. */
    public synchronized void PushMsgInfo() {
        if (delegate != null && resolutions != null) {
            // Reports nothing until a SetDispatchData call has been accepted.
            delegate.OnSupportResolutions(resolutions.names().toString());
        }
    }

    /** Play events no longer move the switch until the next Start. */
    public synchronized void Stop() {
        running = false;
        waiting = false;
    }

    /** Forgets the data and urls and goes back to the default model. */
    public synchronized void Reset() {
        // Reset keeps the delegate. DeleteDispatchSwitch also drops it, and after that Start,
        // SetDispatchData and SetPlayEvent return at once.
        Stop();
        resolutions = null;
        urls.clear();
        index = 0;
        model = PelvaDorDispatchSwitchModel.kPelvaDorDefaultModel.getValue();
    }

    public synchronized void DeleteDispatchSwitch() {
        Reset();
        delegate = null;
    }
}
