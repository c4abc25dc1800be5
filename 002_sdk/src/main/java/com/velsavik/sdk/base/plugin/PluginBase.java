/*
 * Base of the Adjust, Firebase and Facebook plugins. A plugin is enabled when the wrapper class it
 * names in clazzName can be loaded; enableDoing runs a plugin's work only while it is enabled.
 */
package com.velsavik.sdk.base.plugin;

import android.content.Context;

import com.velsavik.sdk.common.utils.Clazz;

public abstract class PluginBase implements PluginFunction {

    protected Context context;

    PluginBase(Context context) {
        this.context = context;
    }

    /**
     * Fully qualified name of the wrapper class the plugin needs.
     */
    abstract String clazzName();

    public boolean enable(Context context) {
        return Clazz.isDependency(clazzName());
    }

    void enableDoing(Context context, EnableDoing doing) {
        if (enable(context)) {
            doing.doing();
        }
    }

    interface EnableDoing {
        void doing();
    }
}
