/*
 * A list adapter that shows one row per OrderEnsureMessage: its title and a state label taken from
 * getState. Rows reuse recycled views through a ViewHolder stored as the view's tag.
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
import com.velvatec.niupai.bean.OrderEnsureMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 显示标题与任务状态的列表适配器
 *  
 */
public class OrderEnsureAdapter extends BaseAdapter implements Serializable{

	private ArrayList<OrderEnsureMessage> datas;
	private Context context;
	private LayoutInflater inflater;
	
	public OrderEnsureAdapter(ArrayList<OrderEnsureMessage> datas, Context context) {
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across data changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is given; the holder kept in the tag
		// means findViewById runs once per view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_text_image_item2, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.text_text2_name);
			holder.textViewState = (TextView) convertView.findViewById(R.id.text_text2_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocationTag locationTag1 = new LocationTag(1,position);
		LocationTag locationTag2 = new LocationTag(2,position);
		OrderEnsureMessage message = datas.get(position);
		holder.textView.setText(message.getTitle());
		// The default label stays for any state outside 0–3, for example 5.
		holder.textViewState.setText("制定任务");
		int state = message.getState();
		if (state == 0) {
			holder.textViewState.setText("编辑状态");
		} else if (state == 1) {
			holder.textViewState.setText("对方已经同意");
		} else if (state == 2) {
			holder.textViewState.setText("对方不同意");
		}else if (state == 3) {
			holder.textViewState.setText("正在进行");
		} 
		return convertView;
	}
	
	private class ViewHolder {
		TextView textView;
		TextView textViewState;
		ImageView imageView;
	}

}
