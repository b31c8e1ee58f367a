/*
 * Each row view's tag holds its CheckBox, and the box's own tag holds the current position, set
 * again on every bind so recycled boxes report the right index. The adapter is the click listener
 * of every box and passes the box and its new state to OnBackCall. The adapter never writes xh, so
 * the callback owner must update the data; otherwise a row scrolled back into view shows its old
 * state.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.ZjhjListMessage;

import java.util.ArrayList;

/**
 * 中间环节选择: one check box per link type, ticked when its xh is "1". A tap hands the check box
 * (tagged with its position) and its new state to OnBackCall.
 */
public class ProductAddSixGridViewAdapter extends BaseAdapter implements View.OnClickListener {

	public interface OnBackCall {
		/**
		 * v is the tapped CheckBox, and its tag is the Integer position of its entry.
		 */
		void onMarkCheck(View v, boolean flag);
	}

	private ArrayList<ZjhjListMessage> datas;
	private LayoutInflater inflater;
	private OnBackCall mOnBackCall;

	public ProductAddSixGridViewAdapter(ArrayList<ZjhjListMessage> datas, Context context,
			OnBackCall onBackCall) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
		mOnBackCall = onBackCall;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox checkBox;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_text_for_select, null);
			checkBox = (CheckBox) convertView.findViewById(R.id.image_text_select_checkbox);
			// The listener is set only when a row is inflated; recycled rows keep it.
			checkBox.setOnClickListener(this);
			convertView.setTag(checkBox);
		} else {
			checkBox = (CheckBox) convertView.getTag();
		}
		ZjhjListMessage message = datas.get(position);
		checkBox.setText(message.getName());
		// "1".equals makes a null xh show unchecked.
		checkBox.setChecked("1".equals(message.getXh()));
		checkBox.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// A CheckBox toggles before its click listener runs, so isChecked is the state after the
		// tap.
		mOnBackCall.onMarkCheck(v, ((CheckBox) v).isChecked());
	}
}
