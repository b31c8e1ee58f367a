/*
 * Builds a grid of square picture cells for a timed task, one per JinHuoCountMessageShop, each
 * cell a third of the screen width, with its picture loaded from the server. Every call inflates a
 * new cell, and the mark and OK overlays are always hidden.
 */
package com.velvatec.niupai.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;

import java.util.ArrayList;

/**
 * 时间节点任务 的图片集adapter
 */
public class TaskTimeImageAdapter extends BaseAdapter {
	private ArrayList<JinHuoCountMessageShop> datas;
	private LayoutInflater inflater;
	private Context context;
	private DbUtils mDbUtils;

	public TaskTimeImageAdapter(Context context,
			ArrayList<JinHuoCountMessageShop> datas) {
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return datas.size();
	}

	/**
	 * Returns the typed item, so callers need no cast.
	 */
	@Override
	public JinHuoCountMessageShop getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so each call inflates a fresh cell and loads its picture again.
		View view = inflater.inflate(R.layout.renwu_detail_gridview, null);

		ImageView imageView = (ImageView) view
				.findViewById(R.id.renwu_detail_photo);
		ImageView imageMark = (ImageView) view
				.findViewById(R.id.renwu_detail_mark);
		final ImageView imageViewOK = (ImageView) view
				.findViewById(R.id.renwu_detail_photo_ok);
		imageView.getLayoutParams();
		imageMark.setVisibility(View.GONE);
		imageViewOK.setVisibility(View.GONE);

		// 每个格子为屏幕宽度的三分之一
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		// The context must be an Activity for the cast above. On a screen 1080 pixels wide each
		// cell is 360 by 360 pixels; integer division drops any remainder.
		view.setLayoutParams(new AbsListView.LayoutParams(metric.widthPixels / 3,
				metric.widthPixels / 3));

		// The launcher icon is set as the background behind the picture and shows until the
		// download fills the image.
		imageView.setBackgroundResource(R.drawable.ic_launcher);
		BitmapUtils mBitmapUtils = new BitmapUtils(context);
		// Joins a quality parameter of 0.5 with & directly after attPath, so it adds to whatever
		// query string attPath carries.
		mBitmapUtils.display(imageView, "http://app.shop.example"
				+ datas.get(position).getAttPath() + "&quality=0.5");

		return view;
	}

}
