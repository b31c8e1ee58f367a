/*
 * Serves an expandable list from two parallel lists: groups supplies each group's name, and
 * childs.get(i) holds the text rows of group i. Both lists are the caller's and are read on every
 * call, so changes show after notifyDataSetChanged. Row views are recycled, but the text view is
 * looked up again on each bind.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.ZjhjListMessage;

import java.util.ArrayList;

/**
 * Groups named by ZjhjListMessage, each with its child rows of text (childs.get(group)).
 */
public class MainExpandableListAdapter extends BaseExpandableListAdapter {
	private ArrayList<ZjhjListMessage> groups;
	private ArrayList<ArrayList<String>> childs;
	private LayoutInflater inflater;

	public MainExpandableListAdapter(Context context, ArrayList<ZjhjListMessage> groups,
			ArrayList<ArrayList<String>> childs) {
		this.groups = groups;
		this.childs = childs;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childs must have an entry, even an empty list, for every group index; a shorter childs
		// throws IndexOutOfBoundsException here.
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and change whenever entries move, which is why hasStableIds
		// returns false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_group_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		// Only the entry's name is shown; its other fields are not used by this adapter.
		title.setText(groups.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(childs.get(groupPosition).get(childPosition));
		return convertView;
	}

	/**
	 * Child rows open the screen's add or delete dialog, so they must take clicks.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
