/*
 * Holds separate group and child lists for an expandable list; ids are positions and children are
 * not selectable. Subclasses supply getGroup, getChild and the row views. The setters keep the
 * passed list reference rather than copying it, and they do not notify the list of the change.
 */
package com.velsavik.sdk.ucenter.widget.adapter;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/*** Faq ExpandableListAdapter*/
public abstract class ExpandableListAdapter<GROUP, CHILD> extends BaseExpandableListAdapter {
    private List<GROUP> mDataSourceGroup = new ArrayList<>();

    private List<CHILD> mDataSourceChild = new ArrayList<>();

    @Override
    public int getGroupCount() {
        return getDataSourceGroup().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns the size of the whole child list for every group; a subclass that pairs one
        // child per group overrides this.
        return getDataSourceChild().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so an id keeps its meaning only while the lists are not reordered.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public List<CHILD> getDataSourceChild() {
        return mDataSourceChild;
    }

    public void setDataSourceChild(List<CHILD> dataSourceChild) {
        mDataSourceChild = dataSourceChild;
    }

    public List<GROUP> getDataSourceGroup() {
        return mDataSourceGroup;
    }

    public void setDataSourceGroup(List<GROUP> dataSourceGroup) {
        mDataSourceGroup = dataSourceGroup;
    }
}
