/*
 * Builds ViewPager pages as ImageViews, one per drawable id, centre-cropped. buildDataSource
 * creates the views for setDataSources. instantiateItem adds a stored view to the pager and
 * destroyItem removes it, so each page view is reused instead of recreated.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ImgAdapter extends BasePagerAdapter<ImageView> {

    @Override
    public List<ImageView> buildDataSource(Context context, int[] drawableIds) {
        List<ImageView> imageViews = new ArrayList<>();
        // A single params object is shared by all the created views.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        for (int drawableId : drawableIds) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(drawableId);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageViews.add(imageView);
        }

        return imageViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = getDataSources().get(position);
        // Adding a view that already has a parent throws, so a page must be destroyed before it is
        // instantiated again.
        container.addView(imageView);
        return imageView;
    }
}
