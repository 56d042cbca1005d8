/*
 * Sends the live-streaming requests through the shared PelvadorApiClient.
 */
package com.pelvador.lss;

import com.pelvador.framework.PelvadorApiClient;

import okhttp3.Callback;

/**
 * The live-streaming service's requests, posted through PelvadorApiClient to FrameworkManager.baseUrl.
 */
public final class LssRequest {

    public static final String PLAY_INFO = "v1/lss/play_info";

    private LssRequest() {
    }

    /** Asks for the room's play info; the callback runs on an OkHttp thread. */
    public static void requestPlayInfo(String roomId, String token, Callback callback) {
        // The parameters start from the token and add room_id. The call is enqueued, so this
        // method returns before any response.
        PelvadorApiClient.getClient()
                .newCall(PelvadorApiClient.buildRequest(PLAY_INFO, PelvadorApiClient.newParamBuilder(token).add("room_id", roomId).build()))
                .enqueue(callback);
    }
}
