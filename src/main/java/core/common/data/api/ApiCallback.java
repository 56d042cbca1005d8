/*
 * Receives the action path, the error description and the parsed result of every call a model
 * sends.
 */
package core.common.data.api;

import com.telnotix.hamster.model.ApiResult;

/**
 * Told the outcome of each API call on the main thread, after the model has taken in its data.
 */
public interface ApiCallback {

    int INFO_TYPE_DEFAULT = 0;
    int INFO_TYPE_REFRESH = 1;

    void onRequestResult(String url, String errorDesc, ApiResult result);
}
