/*
 * Shows each task's title and a status text, with a red mark when the task is unfinished, and
 * reuses recycled rows through a ViewHolder kept in the row tag.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.TaskNewInstanceMessage;

import java.util.ArrayList;

/**
 * 需要做的工作，显示工作内容和工作状态
 */
public class TaskNewInstanceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TaskNewInstanceMessage> datas;
	private LayoutInflater inflater;

	public TaskNewInstanceAdapter(ArrayList<TaskNewInstanceMessage> datas,
			Context context) {
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		ViewHolder vh;
		if (view == null) {
			view = inflater.inflate(R.layout.text_image_text_image_item, null);
			vh = new ViewHolder();
			vh.textView = (TextView) view
					.findViewById(R.id.text_image_text_name);
			vh.textViewState = (TextView) view
					.findViewById(R.id.text_image_text_state);
			vh.imageView = (ImageView) view
					.findViewById(R.id.text_image_text_red);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		LocationTag tag1 = new LocationTag(1, position);
		LocationTag tag2 = new LocationTag(2, position);
		TaskNewInstanceMessage message = datas.get(position);
		vh.textView.setText(message.getTitle());
		// This default text is overwritten only for states 0 and 1. Any other state keeps it and
		// leaves the red mark's visibility as the recycled row last had it.
		vh.textViewState.setText("制定任务");

		int state = message.getState();
		// State 0 shows the red mark with 任务未完成. State 1 hides the mark with INVISIBLE, which
		// keeps its space, so the text does not shift.
		if (state == 0) {
			vh.imageView.setVisibility(View.VISIBLE);
			vh.textViewState.setText("任务未完成");
		} else if (state == 1) {
			vh.imageView.setVisibility(View.INVISIBLE);
			vh.textViewState.setText("正在进行");
		} 

		return view;
	}

	private class ViewHolder {
		TextView textView;
		TextView textViewState;
		ImageView imageView;
	}
}
