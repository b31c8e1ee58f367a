/*
 * Shows one picture of the shared Bimp lists and can delete it, editing the static lists in place
 * before it closes.
 */
package com.velvatec.niupai.morepic;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velvatec.niupai.R;

/**
 * 大图查看 Bimp 中第 "ID" 张图片，可删除；调用者回来时从 Bimp 重建图片列表
 */
public class PhotoActivity extends Activity implements View.OnClickListener {
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		getActionBar().hide();
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
		// A missing extra gives 0; the index must lie inside Bimp.bmp, or the get below throws.
		index = getIntent().getIntExtra("ID", 0);
		((ImageView) findViewById(R.id.image)).setImageBitmap(Bimp.bmp.get(index));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_exit:
			finish();
			break;
		case R.id.photo_bt_del:
			// drr and bmp lose the same index so they stay paired; every later entry moves down by
			// one.
			Bimp.drr.remove(index);
			Bimp.bmp.remove(index);
			// 有的调用者不维护 picIds
			if (index < Bimp.picIds.size()) {
				Bimp.picIds.remove(index);
			}
			// max 为已处理的张数，删掉已处理的一张时随之减一
			if (index < Bimp.max) {
				Bimp.max -= 1;
			}
			finish();
			break;
		default:
			break;
		}
	}
}
