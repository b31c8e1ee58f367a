/*
 * Builds the rows of a delivery address list, showing the recipient's name, phone and full
 * address. The radio button is checked on each entry whose enabled flag is 1. Child views are
 * cached in a ViewHolder kept in the row's tag, so recycled rows skip the lookups.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.LocationManageMessage;

import java.util.ArrayList;

/**
 * @fun 收货地址管理列表
 */
public class OrderLocationManagerAdapter extends BaseAdapter {
	/**
	 * Stored as given; positions index straight into this list.
	 */
	private ArrayList<LocationManageMessage> datas;
	private Context context;
	private LayoutInflater inflater;

	public OrderLocationManagerAdapter(ArrayList<LocationManageMessage> datas,
			Context context) {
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
		// Ids are list positions, not address identifiers.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_location_manager_layout, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.order_location_manager_name);
			holder.phoneNumb = (TextView) convertView.findViewById(R.id.order_location_manager_phonenumb);
			holder.address = (TextView) convertView.findViewById(R.id.order_location_manager_address);
			holder.radiobutton = (RadioButton) convertView.findViewById(R.id.order_location_manager_radio);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocationManageMessage msg = datas.get(position);
		holder.name.setText(msg.getShrName());
		holder.phoneNumb.setText(msg.getShrPhone());
		// The address line joins a label, the district name and the detailed address, with no
		// separator between the last two.
		holder.address.setText("收货地址："+msg.getDistrictName()+msg.getShrXxdz());
		// recycled rows must also be unchecked
		holder.radiobutton.setChecked(msg.getIsEnable()==1);
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView phoneNumb;
		TextView address;
		RadioButton radiobutton;
	}
}
