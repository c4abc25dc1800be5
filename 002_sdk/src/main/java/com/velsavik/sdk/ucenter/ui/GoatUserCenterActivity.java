/*
 * Hosts the user-center pages as fragments in a full-screen window with no title bar. onCreate
 * builds the first page from the shared PageUtils.currentFgtName, so that name must be set before
 * the activity starts. It places that page in flt_place_holder under the back-stack name
 * "fragment_stack", and later pages move through PageUtils.startFgt and popFgt. Back presses are
 * resolved here against the fragment manager. Activity results are forwarded to
 * WebViewDialogManager.
 */
package com.velsavik.sdk.ucenter.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.ucenter.ui.fgts.BaseFgt;
import com.velsavik.sdk.ucenter.utils.PageUtils;
import com.velsavik.sdk.webview.WebViewDialogManager;

public class GoatUserCenterActivity extends AppCompatActivity {
    @Override
    public void finish() {
        // Exit uses the same slide animations as entry; the call follows super.finish() so it
        // applies to this closing transition.
        super.finish();
        overridePendingTransition(
                R.anim.goat_anim_fgt_from_right,
                R.anim.goat_anim_fgt_to_right
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on regardless of requestCode, so WebViewDialogManager must
        // recognise its own.
        WebViewDialogManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView further down, since Android only accepts window features
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Above ICE_CREAM_SANDWICH, sticky immersive flags are set. On KITKAT and later,
        // translucent status and navigation flags are added as well.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // immersive sticky full screen with hidden navigation bar
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(attributes);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        try {
            overridePendingTransition(
                    R.anim.goat_anim_fgt_from_right,
                    R.anim.goat_anim_fgt_to_right
            );
            setContentView(R.layout.goat_layout_ui_container);
            // Recreated with saved state, the restored pages stay and no first page is added.
            if (savedInstanceState != null) return;
            // Any exception while building or adding the first page only shows the generic error
            // toast; the activity stays open.
            BaseFgt fgt = PageUtils.createByName(PageUtils.currentFgtName, null);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack("fragment_stack");
            transaction.add(R.id.flt_place_holder, fgt);
            transaction.commit();
        } catch (Exception e) {
            Toaster.show(this, getString(R.string.goat_common_error));
        }
    }

    /**
     * Only the back key is acted on and reported as consumed; other keys go to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int count = fragmentManager.getBackStackEntryCount();
            // When count is exactly 1, the whole activity finishes instead of popBackStack() being called.
            if (count == 1) {
                this.finish();
            } else {
                fragmentManager.popBackStack();
            }
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
