/*
 * Registers each entry of a map as a global session callback parameter through N.a.
 */
package com.velsavik.sdk.adjust.parameters;

import c.a.a.N;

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
            N.a(param.getKey(), param.getValue());
        }
    }
}
