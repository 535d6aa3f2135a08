/* Stand-in for the Facebook cloud gaming in-app purchase library (Facebook SDK), a billing service that is not rebuilt. */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

/** One answer: an object, an array, or an error. */
public final class GraphResponse {
    private final JSONObject jsonObject;
    private final JSONArray jsonArray;
    private final FacebookRequestError error;

    public GraphResponse(JSONObject jsonObject, JSONArray jsonArray, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.jsonArray = jsonArray;
        this.error = error;
    }

    public JSONObject getJSONObject() { return jsonObject; }

    public JSONArray getJSONArray() { return jsonArray; }

    public FacebookRequestError getError() { return error; }

    @Override
    public String toString() {
        return "{Response: graphObject: " + (jsonObject != null ? jsonObject : jsonArray) + ", error: " + error + "}";
    }
}
