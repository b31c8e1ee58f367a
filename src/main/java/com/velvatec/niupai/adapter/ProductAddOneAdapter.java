package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.ProductResourceListMessage;

import java.util.ArrayList;

/**
 * The resources and orders linked to the product: one row per link, showing its title.
 */
public class ProductAddOneAdapter extends BaseAdapter {
	private ArrayList<ProductResourceListMessage> datas;
	private LayoutInflater inflater;

	public ProductAddOneAdapter(ArrayList<ProductResourceListMessage> datas, Context context) {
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
		holder.name.setText(datas.get(position).getTitle());
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
	}
}
