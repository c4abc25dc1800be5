/*
 * Switches the SDK's user-center pages, which are BaseFgt fragments, inside a FragmentActivity's
 * placeholder container. startFgt builds the page by reflection through createByName, gives it an
 * action and arguments, and swaps it into the container on a back stack named by UI_STACK_NAME.
 * popFgt walks that stack back and closes the activity at its last entry. startIntent opens
 * GoatUserCenterActivity and only records the requested page's class name in the shared static
 * currentFgtName. The remaining helpers cover view lookup and visibility.
 */
package com.velsavik.sdk.ucenter.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.ucenter.ui.GoatUserCenterActivity;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;

public class PageUtils {

    public static final String UI_STACK_NAME = "fragment_stack";
    /**
     * This is static and shared by all callers. startIntent overwrites it on every call, and it is
     * not put into the Intent.
     */
    public static String currentFgtName;

    /**
     * Instantiates the class through its public no-argument constructor, so every BaseFgt subclass
     * used here needs one. Returns null when the class is missing, not accessible or cannot be
     * instantiated, and the exception is only printed.
     */
    public static BaseFgt createByName(String name, Bundle args) {
        try {
            BaseFgt baseFgt = (BaseFgt) Class.forName(name).newInstance();
            if (args != null)
                baseFgt.setArguments(args);
            return baseFgt;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    //避免使用的时候需要强转
    public static <V extends View> V findViewById(View container, int id, Class<V> clz) {
        return container.findViewById(id);
    }

    public static void finishActivity(FragmentActivity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    public static void popFgt(FragmentActivity activity) {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // With a single entry left, popping would leave the placeholder empty, so the whole
        // activity is finished instead.
        if (supportFragmentManager.getBackStackEntryCount() == 1) {
            finishActivity(activity);
        } else {
            supportFragmentManager.popBackStack();
        }
    }

    /**
     * Null entries in views are skipped, so optional views can be passed without checking them
     * first.
     */
    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clz) {
        startFgt(activity, clz, null, null, false);
    }


    /**
     * 执行意图
     *
     * @param activity
     * @param clz
     */
    public static void startIntent(Activity activity, Class<? extends BaseFgt> clz) {
        currentFgtName = clz.getName();
        Intent intent = new Intent(activity, GoatUserCenterActivity.class);
        if (MetaData.getInstance(activity).isWamGb()){
            // Request code 1688 is used only when the MetaData flag isWamGb is true. Otherwise the
            // activity starts without expecting a result.
            activity.startActivityForResult(intent, 1688);
        }else {
            activity.startActivity(intent);
        }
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

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clz, boolean popBack) {
        startFgt(activity, clz, null, null, popBack);
    }

    public static void startFgt(FragmentActivity activity, Class<? extends BaseFgt> clazz, String action, Bundle args, boolean popBack) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.goat_anim_fgt_slide_in, R.anim.goat_anim_fgt_fade_out, R.anim.goat_anim_fgt_fade_in, R.anim.goat_anim_fgt_slide_out);
        // Every page is added under the same stack name, so popFgt counts all user-center pages
        // together.
        ft.addToBackStack(UI_STACK_NAME);
        BaseFgt baseFgt = PageUtils.createByName(clazz.getName(), args);
        baseFgt.setAction(action);
        ft.replace(R.id.flt_place_holder, baseFgt);

        // The pop is queued before the commit, so the page currently on top is removed first and
        // the new page takes its place instead of growing the stack.
        if (popBack) {
            manager.popBackStack();
        }

        ft.commit();
    }

}
