/*
 * Event maps read from assets/velsavik_events.json by SdkSwitch: per platform, the SDK's event
 * name mapped to that platform's event name or token. An event a map does not name is not sent
 * to that platform.
 */
package com.velsavik.sdk.base.event;

import java.util.Map;

public class SDKEventBody {

    public Map<String, String> adjust;

    public Map<String, String> facebook;

    public Map<String, String> firebase;
}
