/*
 * Backs an expandable list in which each element of the data list is one group with exactly one
 * child. The group row shows the element's title and an "编辑" label. The label carries a
 * LocationTag holding 1 and the group position, and clicks on it go to the OnBackCall1 callback.
 * The child row inflates a GridView sized so that all items of the element's nested list sit in a
 * single horizontal row, filled by TaskTimeImageAdapter. The context passed in must be an
 * Activity, because getChildView casts it to read display metrics.
 */
package com.velvatec.niupai.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.LocationTag;

import java.util.ArrayList;

/**
 * 时间轴展示
 * 
 */
public class TaskTimeListAdapter extends BaseExpandableListAdapter implements
		ExpandableListAdapter, View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	// 普通的数据源
	private ArrayList<JinHuoCountMessageShop> datas;
	/**
	 * Receives the clicked "编辑" view; the receiver can read the view's LocationTag to learn which
	 * group was clicked.
	 */
	private OnBackCall1 onBackCall;

	// 点击"编辑"时的回调
	public interface OnBackCall1 {
		public void onMarkCheck1(View view);
	}
	
	public TaskTimeListAdapter(Context context,
			ArrayList<JinHuoCountMessageShop> datas, OnBackCall1 onBackCall) {
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
		this.onBackCall = onBackCall;
	}

	@Override
	public JinHuoCountMessageShop getChild(int groupPosition, int childPosition) {
		// childPosition is ignored: each group has a single child, which is the group's own data
		// element.
		return datas.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		JinHuoCountMessageShop child = getChild(groupPosition, childPosition);
		// A new row is inflated on every call; the recycled convertView is never reused.
		convertView = inflater.inflate(R.layout.item_horization_layou, null);
		GridView mGridView = (GridView) convertView
				.findViewById(R.id.item_horization_layout_gridview);
		TextView title = (TextView) convertView
				.findViewById(R.id.item_horization_layout_message);
		ArrayList<JinHuoCountMessageShop> gridMessage = child.getList();
		int size = gridMessage.size();
		// Cell width in dp, converted to pixels below using the screen density.
		int length = 100;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		float density = dm.density;
		// Example: 3 items at density 2.0 give a grid width of 3 * (100 + 4) * 2 = 624 px and a
		// cell width of 200 px. Together with NO_STRETCH and one column per item, this lays every
		// item out in one row.
		int gridviewWidth = (int) (size * (length + 4) * density);
		int itemWidth = (int) (length * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		mGridView.setLayoutParams(params); 
		mGridView.setColumnWidth(itemWidth); 
		// This spacing is in raw pixels, unlike the density-scaled widths above.
		mGridView.setHorizontalSpacing(5); 
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(size);

		// Only null hides the message line; an empty string still leaves it visible.
		if (child.getContent() == null) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(child.getContent());
		}

		TaskTimeImageAdapter mGridViewImageAdapter = new TaskTimeImageAdapter(
				context, gridMessage);
		mGridView.setAdapter(mGridViewImageAdapter);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at 1 to match getChild, which ignores childPosition.
		return 1;
	}

	@Override
	public JinHuoCountMessageShop getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		JinHuoCountMessageShop group = getGroup(groupPosition);
		convertView = inflater.inflate(
				R.layout.item_image_text_image_text, null);
		TextView title = (TextView) convertView
				.findViewById(R.id.item_image_text_image_text1);
		TextView state = (TextView) convertView
				.findViewById(R.id.item_image_text_image_text2);

		ImageView arrow = (ImageView) convertView
				.findViewById(R.id.item_image_text_image_image2);

		title.setText(group.getTitle());
		convertView.setBackgroundColor(context.getResources().getColor(
				R.color.white));
		
		state.setText("编辑");
		// The tag value 1 and the group position let the callback tell which row's label was
		// tapped.
		LocationTag tag1 = new LocationTag(1, groupPosition);
		state.setTag(tag1);
		state.setOnClickListener(this);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Every click is forwarded as-is, so the callback passed to the constructor must not be
		// null.
		onBackCall.onMarkCheck1(v);
	}

}
