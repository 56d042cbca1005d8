/*
 * Reads status and error_desc from an answer, or builds a local failure whose status stays 0.
 * Callers can therefore test getStatus() against 1 for both kinds alike.
 */
package com.telnotix.hamster.model;

import org.json.JSONObject;

/**
 * The outcome of an API call: status 1 is success; error_desc tells why a call failed.
 */
public class ApiResult {

    private int status;
    private String error_desc = "";

    public static ApiResult fromJson(JSONObject json) {
        ApiResult result = new ApiResult();
        result.status = json.optInt("status");
        result.error_desc = json.optString("error_desc");
        return result;
    }

    public static ApiResult failure(String errorDesc) {
        ApiResult result = new ApiResult();
        result.error_desc = errorDesc;
        return result;
    }

    public int getStatus() {
        return status;
    }

    public String getErrorDesc() {
        return error_desc;
    }
}
