/*
 * Lets the user collect pictures in the shared Bimp lists and upload them for one goods. onResume
 * rebuilds bmp from drr each time the screen comes back, so paths changed while it was away appear
 * in the grid. Send posts every picture at once; when all succeed, or the user backs out, leave()
 * empties Bimp and closes.
 */
package com.velvatec.niupai.morepic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvatec.niupai.R;
import com.velvatec.niupai.finals.UrlFinals;
import com.velvatec.niupai.tools.AllDBUtiltools;

import java.io.File;
import java.io.IOException;

/**
 * 商品的滚动图片（isGt=1）：Bimp 中的图片排成一格一格，最后一格添加，点“上传”逐张上传。
 * tag 11 进来先拍照，tag 12 先从相册选，tag 10 直接显示；goodsId 为商品id（没有时取本地的 cpId）
 */
public class PublishedActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the camera; the picker uses 10000, whose result is not read here because
	 * onResume rebuilds the grid from Bimp.drr.
	 */
	private static final int TAKE_PICTURE = 1;
	private String goodsId;
	/**
	 * Set just before the camera starts and read in onActivityResult, because the camera writes to
	 * the given file and returns no path.
	 */
	private String takePhotoPath;
	private BaseAdapter mAdapter;
	private ProgressDialog pd;
	private int done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		getActionBar().hide();
		findViewById(R.id.publish_head_back).setOnClickListener(this);
		findViewById(R.id.publish_head_back_button).setOnClickListener(this);
		findViewById(R.id.activity_selectimg_send).setOnClickListener(this);
		pd = new ProgressDialog(this);
		// Caps this screen at five pictures; the shared field keeps 5 after the screen closes,
		// since leave() does not restore it.
		Bimp.limitMax = 5;
		goodsId = getIntent().getStringExtra("goodsId");
		if (goodsId == null) {
			goodsId = AllDBUtiltools.getCpIdByDb();
		}

		final LayoutInflater inflater = LayoutInflater.from(this);
		mAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// 未满时最后多一格用来添加
				return Bimp.bmp.size() < Bimp.limitMax ? Bimp.bmp.size() + 1 : Bimp.bmp.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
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
				ImageView image = (ImageView) convertView.findViewById(R.id.image);
				// The cell at index size is the add cell, which getCount only provides while under
				// limitMax.
				if (position == Bimp.bmp.size()) {
					image.setImageResource(android.R.drawable.ic_input_add);
				} else {
					image.setImageBitmap(Bimp.bmp.get(position));
				}
				return convertView;
			}
		};
		GridView mGridView = (GridView) findViewById(R.id.noScrollgridview);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		int tag = getIntent().getIntExtra("tag", -1);
		if (tag == 11) {
			takePicture();
		} else if (tag == 12) {
			startActivityForResult(new Intent(this, TestPicActivity.class), 10000);
		}
	}

	/**
	 * 从 Bimp.drr 重建缩略图，拍照或选图回来后都会走到这里
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so each resume does not append a second copy of every thumbnail; a file
		// that throws while being read is logged and skipped.
		Bimp.bmp.clear();
		for (int i = 0; i < Bimp.drr.size(); i++) {
			try {
				Bimp.bmp.add(Bimp.revitionImageSize(Bimp.drr.get(i)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void takePicture() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Named by the current time in milliseconds, so each shot gets a new file in the storage
		// root.
		File file = new File(Environment.getExternalStorageDirectory(),
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		takePhotoPath = file.getPath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so a path added here is decoded in the rebuild
		// that follows.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK
				&& Bimp.drr.size() < Bimp.limitMax) {
			Bimp.drr.add(takePhotoPath);
			// An empty id marks a picture not yet on the server and keeps picIds the same length
			// as drr.
			Bimp.picIds.add("");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == Bimp.bmp.size()) {
			startActivityForResult(new Intent(this, TestPicActivity.class), 10000);
		} else {
			Intent intent = new Intent(this, PhotoActivity.class);
			// PhotoActivity edits Bimp at this index; the grid is rebuilt in onResume on return.
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_head_back:
		case R.id.publish_head_back_button:
			leave();
			break;
		case R.id.activity_selectimg_send:
			if (Bimp.drr.size() == 0) {
				Toast.makeText(this, "请添加图片", Toast.LENGTH_SHORT).show();
			} else {
				upLoadPicture();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	/**
	 * 清空共用的 Bimp，回到商品页时重新从网络获取图片
	 */
	private void leave() {
		Bimp.bmp.clear();
		Bimp.drr.clear();
		Bimp.picIds.clear();
		Bimp.max = 0;
		finish();
	}

	private void upLoadPicture() {
		done = 0;
		pd.setMessage("正在上传图片。。。");
		pd.show();
		HttpUtils mHttpUtils = new HttpUtils();
		// Captured once so every callback compares done with the number actually sent.
		final int count = Bimp.drr.size();
		for (int i = 0; i < count; i++) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("imgFile", new File(Bimp.drr.get(i)));
			params.addBodyParameter("yhId", AllDBUtiltools.getYhIdByDb());
			// Sends the 1-based position as xh: i + 1 is added before the string join, so i = 2
			// sends "3".
			params.addBodyParameter("xh", i + 1 + "");
			params.addBodyParameter("goodsId", goodsId);
			params.addBodyParameter("isGt", "1");
			params.addBodyParameter("isSj", "0");
			// All requests go out without waiting for one another, so replies may arrive in any
			// order.
			mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://app.shop.example/np/restf/"
					+ UrlFinals.PRODUCT_UPLOAD_PICTURE, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// After a failure done can no longer reach count, so leave() is not called and
					// Bimp stays filled; pressing send again resets done and sends every picture
					// again.
					pd.dismiss();
					Toast.makeText(PublishedActivity.this, "图片上传失败，请重新上传",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("aaa", responseInfo.result);
					done += 1;
					if (done == count) {
						pd.dismiss();
						Toast.makeText(PublishedActivity.this, "上传完成",
								Toast.LENGTH_SHORT).show();
						leave();
					}
				}
			});
		}
	}
}
