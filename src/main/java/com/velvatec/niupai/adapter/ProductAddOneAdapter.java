package com.velvatec.niupai.adapter;

import android.content.Context;

import com.velvatec.niupai.bean.ProductResourceListMessage;

import java.util.ArrayList;

/**
 * The resources and orders linked to the product: one row per link, showing its title.
 */
public class ProductAddOneAdapter extends NameListAdapter<ProductResourceListMessage> {

	public ProductAddOneAdapter(ArrayList<ProductResourceListMessage> datas, Context context) {
		super(datas, context);
	}

	@Override
	protected String name(ProductResourceListMessage entry) {
		// A row shows only the link's title.
		return entry.getTitle();
	}
}
