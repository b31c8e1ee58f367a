package com.velvatec.niupai.adapter;

import android.content.Context;

import com.velvatec.niupai.bean.ZjhjListMessage;

import java.util.ArrayList;

/**
 * 服务分类列表: one row per service category, showing its name, as ZjhjListAdapter does.
 */
public class ResourceServiceAdapter extends ZjhjListAdapter {

	/**
	 * No override; the rows are exactly those of ZjhjListAdapter.
	 */
	public ResourceServiceAdapter(ArrayList<ZjhjListMessage> datas, Context context) {
		super(datas, context);
	}
}
