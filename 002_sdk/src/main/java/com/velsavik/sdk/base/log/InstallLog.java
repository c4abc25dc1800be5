/*
 * Install log value whose integration_adjust field is 1 when PluginAdjust reports itself enabled
 * at construction, and 0 otherwise.
 */
package com.velsavik.sdk.base.log;

import android.content.Context;

import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.event.LogValue;
import com.google.gson.annotations.SerializedName;

public class InstallLog extends LogValue {

    @SerializedName(value = "integration_adjust")
    public int integrationAdjust = 0;

    public InstallLog(Context context) {
        super(context);
        if (PluginAdjust.getInstance().enable(context)) {
            this.integrationAdjust = 1;
        }
    }
}
