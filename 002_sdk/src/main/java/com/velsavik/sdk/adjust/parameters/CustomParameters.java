/*
 * Registers each entry of a map as a global session callback parameter through
 * Adjust.addSessionCallbackParameter.
 */
package com.velsavik.sdk.adjust.parameters;

import com.adjust.sdk.Adjust;

import java.util.Map;

public class CustomParameters {
    /**
     * Add custom global callback parameters.
     *
     * @param maps A map of parameters
     */
    public static void setSessionCallbackParameter(Map<String, String> maps) {
        // A null map throws NullPointerException.
        for (Map.Entry<String, String> param : maps.entrySet()) {
            Adjust.addSessionCallbackParameter(param.getKey(), param.getValue());
        }
    }
}
