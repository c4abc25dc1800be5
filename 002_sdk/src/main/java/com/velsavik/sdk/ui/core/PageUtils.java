/*
 * Helpers for moving between membership pages inside the activity's flt_ui_place_holder container.
 * Fragments are built by reflection from their class name and given an optional action and
 * arguments. They are added, never replaced, on the back stack named UI_STACK_NAME, so earlier
 * pages stay underneath. popFgt follows the same back rule as the activity: the last entry closes
 * the activity and any other entry is popped. Every startFgt overload funnels into the
 * five-argument form, defaulting to a null action, null arguments and removeSelf false.
 */
package com.velsavik.sdk.ui.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velsavik.sdk.base.R;

public class PageUtils {

    public static final String UI_STACK_NAME = "fragment_stack";

    /**
     * Public and static; nothing in this code writes or reads it.
     */
    public static String currentFgtName;

    public static void startIntent(Activity activity, Class<? extends Activity> clz) {
        activity.startActivity(new Intent(activity, clz));
    }

    public static void finishActivity(FragmentActivity activity) {
        if (null != activity) {
            activity.finish();
        }
    }

    public static void popFgt(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (null != fragmentManager) {
            // One entry means the current page is the first. Finishing the activity instead of
            // popping avoids leaving an empty container.
            if (fragmentManager.getBackStackEntryCount() == 1) {
                finishActivity(activity);
            } else {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * The class needs a public no-argument constructor. The three reflective failures are printed
     * and give a null result. A class that is not a BaseFgt throws ClassCastException to the
     * caller.
     */
    public static BaseFgt createByName(String className, Bundle bundle) {
        try {
            BaseFgt fgt = (BaseFgt) Class.forName(className).newInstance();
            if (null != bundle) {
                fgt.setArguments(bundle);
            }
            return fgt;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clz) {
        startFgt(activity, clz, null, null, false);
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clz, String action) {
        startFgt(activity, clz, action, null, false);
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clz, Bundle args) {
        startFgt(activity, clz, null, args, false);
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clz, String action, Bundle args) {
        startFgt(activity, clz, action, args, false);
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clz, boolean removeSelf) {
        startFgt(activity, clz, null, null, removeSelf);
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clz, String action, Bundle args, boolean removeSelf) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (null != fragmentManager) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Recording the transaction lets back or popFgt remove this page again later.
            transaction.addToBackStack(UI_STACK_NAME);
            BaseFgt baseFgt = createByName(clz.getName(), args);
            // Runs even when action is null, replacing the fragment's default empty string.
            baseFgt.setAction(action);
            transaction.add(R.id.flt_ui_place_holder, baseFgt);
            // removeSelf asks the manager to pop the current top entry, taking the calling page
            // off the stack.
            if (removeSelf) {
                fragmentManager.popBackStack();
            }
            transaction.commit();
        }
    }
}
