package com.velvatec.niupai.adapter;

import android.content.Context;

import com.velvatec.niupai.bean.District;

import java.util.ArrayList;

/**
 * 区县列表: one row per district of the bundled region list, showing its name.
 */
public class UserLocationDistrictAdapter extends NameListAdapter<District> {

	public UserLocationDistrictAdapter(ArrayList<District> datas, Context context) {
		super(datas, context);
	}

	@Override
	protected String name(District entry) {
		// A row shows only the district's name.
		return entry.getDistrictName();
	}
}
