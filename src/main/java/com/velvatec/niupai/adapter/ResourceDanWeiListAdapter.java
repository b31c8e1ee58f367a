/*
 * Fills NameListAdapter's rows from a ResourceDanWei list; the row recycling and list handling
 * live in the base class.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;

import com.velvatec.niupai.bean.ResourceDanWei;

import java.util.ArrayList;

/**
 * 单位列表: one row per unit, showing its name.
 */
public class ResourceDanWeiListAdapter extends NameListAdapter<ResourceDanWei> {

	public ResourceDanWeiListAdapter(ArrayList<ResourceDanWei> datas, Context context) {
		super(datas, context);
	}

	@Override
	protected String name(ResourceDanWei entry) {
		return entry.getName();
	}
}
