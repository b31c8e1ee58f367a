/*
 * Lets the user pick pictures from the device's image store and hands them back through the shared
 * Bimp lists, not through the result intent. onCreate loads every image path newest first into
 * paths; the grid adapter shows each path with a mark when it is in selected; taps toggle
 * membership in selected. Only the confirm button copies selected into Bimp.drr, so cancelling
 * leaves Bimp untouched.
 */
package com.velvatec.niupai.morepic;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.velvatec.niupai.R;

import java.util.ArrayList;

/**
 * 从相册选图：选中的路径加到 Bimp.drr（picIds 同时加 ""），总数不超过 Bimp.limitMax，
 * 调用者在 onResume/onRestart 中从 Bimp 重建图片
 */
public class TestPicActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Every image file path from the media store, in DATE_ADDED descending order; grid positions
	 * index straight into it.
	 */
	private ArrayList<String> paths;
	/**
	 * Paths picked in this session only; they reach Bimp only when the confirm button is pressed.
	 */
	private ArrayList<String> selected;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		getActionBar().hide();
		findViewById(R.id.imageGrid_cancel).setOnClickListener(this);
		findViewById(R.id.bt).setOnClickListener(this);
		paths = new ArrayList<String>();
		selected = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves paths empty and the grid shows nothing.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		final LayoutInflater inflater = LayoutInflater.from(this);
		final BitmapUtils mBitmapUtils = new BitmapUtils(this);
		mAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_image_grid, parent, false);
				}
				String path = paths.get(position);
				mBitmapUtils.display(convertView.findViewById(R.id.image), path);
				// The mark is set on every bind because a recycled convertView still carries the
				// previous item's mark.
				convertView.findViewById(R.id.isselected).setVisibility(
						selected.contains(path) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		GridView mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String path = paths.get(position);
		// Deselecting is checked first, so it works even when the limit has been reached.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (Bimp.drr.size() + selected.size() >= Bimp.limitMax) {
			Toast.makeText(this, "最多选择" + Bimp.limitMax + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			selected.add(path);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageGrid_cancel:
			finish();
			break;
		case R.id.bt:
			for (int i = 0; i < selected.size(); i++) {
				Bimp.drr.add(selected.get(i));
				// One empty id per added path keeps picIds the same length as drr.
				Bimp.picIds.add("");
			}
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
