/*
 * FAQ page opened from the visitor page's top bar: the questions in an expandable list, each
 * opening its answer. The close icon goes back.
 */
package com.velsavik.sdk.ucenter.ui.fgts;

import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.widget.adapter.FaqExpandableListAdapter;

import java.util.Arrays;

public class FaqFgt extends BaseFgt {

    @Override
    public int getLayoutId() {
        return R.layout.goat_layout_ui_faq;
    }

    @Override
    protected void initView(FragmentActivity activity) {
        super.initView(activity);
        FaqExpandableListAdapter adapter = new FaqExpandableListAdapter(activity);
        adapter.setDataSourceGroup(Arrays.asList(getResources().getStringArray(R.array.goat_faq_questions)));
        adapter.setDataSourceChild(Arrays.asList(getResources().getStringArray(R.array.goat_faq_answers)));
        findViewById(R.id.elv_faq, ExpandableListView.class).setAdapter(adapter);
    }
}
