/*
 * Feeds an expandable list whose groups are the header strings, in list order, and whose children
 * for each group are the list the map holds under that group's text. Every child lookup goes
 * through children(), so getChild, getChildView and getChildrenCount agree even when the map has
 * no entry. Group and child rows inflate their layouts only when no recycled view is passed in,
 * and set the label text on every call.
 */
package com.sylanex.hvi.vehicle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The nested level of the vehicle category picker: each group is a second-level category of one
 * ParentLevelAdapter header, and its children are the third-level categories that the shared map
 * holds for that category's text. A child row shows its label in lblListItem, which
 * ParentLevelAdapter reads when the row is tapped.
 */
public class SecondLevelAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    /**
     * Group order and count come straight from this list, which the constructor never leaves null.
     */
    private final List<String> mListDataHeader;
    /**
     * Children are looked up by header text, so two headers with equal text show the same
     * children.
     */
    private final Map<String, List<String>> mListDataChild;

    public SecondLevelAdapter(Context mContext, List<String> mListDataHeader, Map<String, List<String>> mListDataChild) {
        this.mContext = mContext;
        // A header without a second-level list shows no groups rather than failing.
        this.mListDataHeader = mListDataHeader != null ? mListDataHeader : new ArrayList<String>();
        this.mListDataChild = mListDataChild;
    }

    /**
     * Maps a group position to its header, then to the map entry. A header with no entry yields a
     * fresh empty list, so that group reports zero children instead of failing.
     */
    private List<String> children(int groupPosition) {
        List<String> list = mListDataChild.get(mListDataHeader.get(groupPosition));
        return list != null ? list : new ArrayList<String>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child's index inside its group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
        }

        // Text is set on every call because a recycled row still shows the label of the row it
        // last held.
        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        txtListChild.setText(childText);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_second_group, parent, false);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListSecondHeader);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
