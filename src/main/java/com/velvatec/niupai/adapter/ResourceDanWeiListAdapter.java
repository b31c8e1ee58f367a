package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.ResourceDanWei;

import java.util.ArrayList;

/**
 * 单位列表: one row per unit, showing its name.
 */
public class ResourceDanWeiListAdapter extends BaseAdapter {
	private ArrayList<ResourceDanWei> datas;
	private LayoutInflater inflater;

	public ResourceDanWeiListAdapter(ArrayList<ResourceDanWei> datas, Context context) {
		this.datas = datas;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(datas.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
	}
}
