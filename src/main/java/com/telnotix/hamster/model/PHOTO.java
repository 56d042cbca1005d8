/*
 * Converts a goods image between JSON and a Serializable object. A null object gives a photo with
 * empty thumb and url rather than null, which is what keeps GOODS' image non-null.
 */
package com.telnotix.hamster.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A goods image: its thumbnail and full-size URLs.
 */
public class PHOTO implements Serializable {

    private String thumb = "";
    private String url = "";

    public static PHOTO fromJson(JSONObject json) {
        PHOTO photo = new PHOTO();
        if (json != null) {
            photo.thumb = json.optString("thumb");
            photo.url = json.optString("url");
        }
        return photo;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("thumb", thumb).put("url", url);
    }

    public String getThumb() {
        return thumb;
    }
}
