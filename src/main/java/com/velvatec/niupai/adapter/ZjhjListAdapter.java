package com.velvatec.niupai.adapter;

import android.content.Context;

import com.velvatec.niupai.bean.ZjhjListMessage;

import java.util.ArrayList;

/**
 * One row per entry of a short server list (pay types, spec and measure units), showing its name.
 */
public class ZjhjListAdapter extends NameListAdapter<ZjhjListMessage> {

	public ZjhjListAdapter(ArrayList<ZjhjListMessage> datas, Context context) {
		super(datas, context);
	}

	@Override
	protected String name(ZjhjListMessage entry) {
		// A row shows only the entry's name.
		return entry.getName();
	}
}
