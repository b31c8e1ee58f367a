package com.velvatec.niupai.adapter;

import android.content.Context;

import com.velvatec.niupai.bean.LocationMessage;

import java.util.ArrayList;

/**
 * 地区列表: one row per region (province, city, ...), showing its name.
 */
public class UserLocationProvinceAdapter extends NameListAdapter<LocationMessage> {

	public UserLocationProvinceAdapter(ArrayList<LocationMessage> datas, Context context) {
		super(datas, context);
	}

	@Override
	protected String name(LocationMessage entry) {
		// A row shows only the region's name.
		return entry.getName();
	}
}
