/*
 * A drop-down popup that lists account strings through AccountMoreAdapter below an anchor view.
 * Item clicks go to the listener set with setItemClickListener, and delete callbacks go straight
 * to the adapter. show sizes the window from the anchor's measured width and the first row's
 * height, capping the height at MIN_SIZE rows.
 */
package com.velsavik.sdk.ucenter.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.utils.UiUtils;
import com.velsavik.sdk.ucenter.widget.adapter.AccountMoreAdapter;

import java.util.List;

public class AccountMorePopWindow extends PopupWindow {

    private ListView mLvAccountMore;
    private AdapterView.OnItemClickListener mItemClickListener;
    private AccountMoreAdapter mAccountMoreAdapter;
    /**
     * These three sizes are in dp and converted with dp2px. The first two are added to the height,
     * and the shadow width is a margin on each side.
     */
    private static final int TOP_HEIGHT = 32;
    private static final int BOTTOM_HEIGHT = 24;
    private static final int SHADOW_WIDTH = 8;
    private Context context;
    /**
     * The number of rows after which the height stops growing. AccountChooseWidget also uses it to
     * decide when to resize the popup after a delete.
     */
    public static final int MIN_SIZE = 3;

    public AccountMorePopWindow(Context context) {
        super(context);
        this.context = context;
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.goat_shape_solid_white_corner_10, null));
        View root = LayoutInflater.from(context).inflate(R.layout.goat_widget_account_more, null);
        setContentView(root);
        initView(context);
    }

    private float dp2px(float dpValue) {
        return UiUtils.dp2px(context, dpValue);
    }

    private void initView(Context context) {
        mLvAccountMore = getContentView().findViewById(R.id.lv_account_more);
        mAccountMoreAdapter = new AccountMoreAdapter(context);
        mLvAccountMore.setAdapter(mAccountMoreAdapter);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(adapterView, view, i, l);
                }
            }
        };
        mLvAccountMore.setOnItemClickListener(itemClickListener);
    }

    public void setData(List<String> data) {
        mAccountMoreAdapter.setData(data);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        mAccountMoreAdapter.setItemDeleteListener(onItemDeleteListener);
    }


    public void show(View root) {
        // With no rows there is no position 0 to measure, so the popup is not shown.
        if (!validData()) {
            return;
        }
        // The anchor must already be measured. The width adds a shadow margin on both sides, and
        // the x offset of minus one margin below centres the popup over the anchor.
        setWidth((int) (root.getMeasuredWidth() + 2 * dp2px(SHADOW_WIDTH)));
        View itemView = mAccountMoreAdapter.getView(0, null, mLvAccountMore);
        itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Every row is assumed to be as tall as row 0. For example, rows 48 px high, 5 accounts
        // and density 2 give 48 × 3 + 64 + 48 = 256 px.
        int height = (int) (itemView.getMeasuredHeight() * Math.min(mAccountMoreAdapter.getCount(), MIN_SIZE) + dp2px(TOP_HEIGHT) + dp2px(BOTTOM_HEIGHT));
        setHeight(height);
        showAsDropDown(root, (int) -dp2px(SHADOW_WIDTH), 0);
    }

    public boolean validData() {
        return mAccountMoreAdapter.getCount()!=0;
    }

    public interface OnItemDeleteListener {
        /**
         * @param position
         * @param leftSize 还剩多少个
         */
        void onDeleteItem(int position, int leftSize);
    }
}
