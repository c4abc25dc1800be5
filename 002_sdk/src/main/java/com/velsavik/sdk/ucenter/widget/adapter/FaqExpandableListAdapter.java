/*
 * Shows FAQ entries as groups, each with a single child taken from the child list at the same
 * index, so question i expands to answer i. Each group row shows a 1-based number, the title
 * passed through UiUtils.setGoatIdHighLight, an expand/collapse icon and a divider. Every call
 * inflates a fresh row rather than reusing convertView.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.utils.UiUtils;

/*** Faq ExpandableListAdapter*/
public class FaqExpandableListAdapter extends ExpandableListAdapter<String, String> {
    private final LayoutInflater mLayoutInflater;

    public FaqExpandableListAdapter(Context context) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Returns "" for an empty child list instead of indexing into it.
        return getDataSourceChild().isEmpty() ? "" : getDataSourceChild().get(groupPosition);
    }

    @Override
    public String getGroup(int groupPosition) {
        return getDataSourceGroup().isEmpty() ? "" : getDataSourceGroup().get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one answer row per question, whatever the size of the child list.
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is overwritten, so each call inflates a new row.
        convertView = mLayoutInflater.inflate(R.layout.goat_item_faq_content, parent, false);
        bindChildData(groupPosition, convertView);
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = mLayoutInflater.inflate(R.layout.goat_item_faq_title_1, parent, false);

        bindGroupData(convertView, isExpanded, groupPosition);

        return convertView;
    }

    /*** 子布局*/
    private void bindChildData(int groupPosition, View convertView) {
        TextView tvContent = convertView.findViewById(R.id.tv_faq_item_content);
        // Indexed by group position, pairing question i with answer i; the child list needs at
        // least as many entries as the group list.
        tvContent.setText(getDataSourceChild().get(groupPosition));
    }

    /*** 主布局*/
    private void bindGroupData(View convertView, boolean isExpanded, int groupPosition) {
        TextView tvHotCode = convertView.findViewById(R.id.iv_faq_item_index_icon);
        TextView tvTitle = convertView.findViewById(R.id.tv_faq_item_title);
        FrameLayout fltState = convertView.findViewById(R.id.flt_faq_item_state);
        ImageView ivState = convertView.findViewById(R.id.iv_faq_item_state);
        View divider = convertView.findViewById(R.id.divider_faq);

        Context context = convertView.getContext();

        final String title = getDataSourceGroup().get(groupPosition);
        UiUtils.setGoatIdHighLight(context, title, tvTitle);

        // 序号从1开始
        tvHotCode.setText(String.format("%s", groupPosition + 1));

        int faqState = isExpanded ? R.mipmap.goat_icon_faq_state_show : R.mipmap.goat_icon_faq_state_hide;
        ivState.setImageResource(faqState);
        // The divider is hidden under an expanded group and under the last group. With 5 groups,
        // collapsed group 4 has none while collapsed groups 0–3 show one.
        divider.setVisibility(isExpanded || groupPosition == getGroupCount() - 1 ? View.GONE : View.VISIBLE);
    }

    private Drawable getFaqIconDrawable(Context context, int id) {
        return ResourcesCompat.getDrawable(context.getResources(), id, null);
    }
}
