/*
 * Runtime permission request:
 * GoatPermissions.with(activity).constantRequest().permission(...).request(onPermission).
 * Permissions already held are reported at once; the others are asked for through a headless
 * fragment added to the activity. With constantRequest, permissions refused without "don't ask
 * again" are asked for once more before the refusal is reported.
 */
package com.velsavik.sdk.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A builder: permissions gather across permission() calls, and request() either reports at once or
 * hands the whole list to a headless fragment that asks and reports.
 */
public class GoatPermissions {

    private static final String FRAGMENT_TAG = "GoatPermissionsFragment";

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private boolean constant;

    private GoatPermissions(Activity activity) {
        this.activity = activity;
    }

    public static GoatPermissions with(Activity activity) {
        return new GoatPermissions(activity);
    }

    public GoatPermissions constantRequest() {
        this.constant = true;
        return this;
    }

    public GoatPermissions permission(String... permissions) {
        // Calls add to the list; duplicates are kept and are asked for more than once.
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Below Android 6 nothing is added to denied, so the callback runs at once with isAll
            // true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // The callback gets a copy, so later permission() calls on this builder do not change
            // the list it holds.
            callback.hasPermission(new ArrayList<>(permissions), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        // The fragment asks for the whole list, held permissions included, so the result reports
        // those as granted too.
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.constant = constant;
        fragment.callback = callback;
        // The request itself starts in the fragment's onAttach; commitAllowingStateLoss lets the
        // add go through even after the activity has saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {
        String[] permissions;
        boolean constant;
        OnPermission callback;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (permissions == null) {
                // recreated by the system without its request: nothing to ask
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            // An empty result array, as from an interrupted request, is read as the asked list
            // with no grants, since grantResults is then shorter than requested.
            if (requested.length == 0) {
                requested = permissions;
            }
            for (int i = 0; i < requested.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(requested[i]);
                } else {
                    denied.add(requested[i]);
                    // A refused permission whose rationale is not to be shown counts as refused
                    // for good, which stops the retry below.
                    if (!shouldShowRequestPermissionRationale(requested[i])) {
                        quick = true;
                    }
                }
            }
            // constant is cleared before asking again, so there is at most one extra round; its
            // result is reported whatever it holds.
            if (!denied.isEmpty() && constant && !quick) {
                constant = false;
                requestPermissions(permissions, 1);
                return;
            }
            // The fragment removes itself before reporting, so each request reports only once.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                callback.hasPermission(granted, true);
                return;
            }
            // On a partial grant both callbacks run: hasPermission with isAll false, then
            // noPermission.
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, false);
            }
            callback.noPermission(denied, quick);
        }
    }
}
