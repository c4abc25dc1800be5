/*
 * Stand-in for com.facebook.GraphResponse (Facebook SDK core).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final GraphRequest request;
    private final JSONObject graphObject;
    private final FacebookRequestError error;

    public GraphResponse(GraphRequest request, JSONObject graphObject, FacebookRequestError error) {
        this.request = request;
        this.graphObject = graphObject;
        this.error = error;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    public final JSONObject getJSONObject() {
        return graphObject;
    }

    @Override
    public String toString() {
        // Here the code is 200 or 400 depending only on whether there is an error, whereas the SDK
        // shows the connection's actual HTTP status.
        return "{Response: responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + graphObject + ", error: " + error + "}";
    }
}
