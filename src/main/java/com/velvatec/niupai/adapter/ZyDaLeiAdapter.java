package com.velvatec.niupai.adapter;

import android.content.Context;

import com.velvatec.niupai.bean.ZyTypeListDaLei;

import java.util.ArrayList;

/**
 * 资源类型列表: one row per type of the current level, showing its name.
 */
public class ZyDaLeiAdapter extends NameListAdapter<ZyTypeListDaLei> {

	public ZyDaLeiAdapter(ArrayList<ZyTypeListDaLei> datas, Context context) {
		super(datas, context);
	}

	@Override
	protected String name(ZyTypeListDaLei entry) {
		// A row shows only the type's name.
		return entry.getName();
	}
}
