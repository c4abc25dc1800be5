/*
 * Base for the login pages: after BaseFgt's setup it binds the shared title view, makes the back
 * button pop the current fragment, and sizes the title bar from the screen width. Subclasses call
 * super.initView first, so tvTitle is set before they write to it.
 */
package com.velsavik.sdk.ui.membership;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.common.utils.Screen;
import com.velsavik.sdk.ui.core.BaseFgt;
import com.velsavik.sdk.ui.core.PageUtils;

public abstract class WamBaseFgt extends BaseFgt {
    protected TextView tvTitle;

    @Override
    protected void initView(final FragmentActivity activity) {
        super.initView(activity);
        this.tvTitle = findViewById(R.id.tv_global_login_title, TextView.class);
        findViewById(R.id.ic_global_login_back, RelativeLayout.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageUtils.popFgt(activity);
            }
        });
        ConstraintLayout layoutGlobalLoginTitleContent = findViewById(R.id.layout_global_login_title_content, ConstraintLayout.class);
        // The cast requires the title content's layout params to be FrameLayout params, as given
        // by a FrameLayout parent.
        FrameLayout.LayoutParams titlePaddingBottom = (FrameLayout.LayoutParams) layoutGlobalLoginTitleContent.getLayoutParams();
        DisplayMetrics displayMetrics = Screen.getDisplayMetrics(activity);
        // The height is 4.8% of the screen width, truncated by the int cast: a 1080-pixel-wide
        // screen gives 51 pixels, from 51.84.
        titlePaddingBottom.height = (int) (displayMetrics.widthPixels * 4.8E-2d);
    }
}
