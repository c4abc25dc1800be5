/*
 * Base of every request body. Gson writes its public fields as the JSON body (POST) or the query
 * parameters (GET). payload carries extra JSON for the server when a login also goes on to the
 * partner (WAM) platform; it is left out while null.
 */
package com.velsavik.sdk.http.request;

import com.google.gson.annotations.SerializedName;

public class GoatReqBody {

    @SerializedName(value = "payload")
    public String payload;

    public GoatReqBody() {
    }
}
