/*
 * Lists the titles of task rule records, inflating a new row for each call. Any checked change
 * routed to the adapter's onCheckedChanged is passed, with its button, to OnBackCall.onMarkCheck.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.ProductTaskRule;

import java.util.ArrayList;

public class ProductTaskSelectAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {

	private ArrayList<ProductTaskRule> datas;
	private LayoutInflater inflater;
	private Context context;
	private OnBackCall onBackCall;
	private int mFlags;

	public ProductTaskSelectAdapter(ArrayList<ProductTaskRule> datas,
			Context context, OnBackCall onBackCall) {
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.onBackCall = onBackCall;
		mFlags = 0;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// Each call inflates a new row and ignores convertView, so no state from another position
		// is carried into the row.
		view = inflater.inflate(R.layout.text_text_image_item, null);
		holder = new ViewHolder();
		holder.textView = (TextView) view.findViewById(R.id.text_text_name);
		view.setTag(holder);
		// position must lie within datas, or get throws IndexOutOfBoundsException.
		ProductTaskRule productTaskRule = datas.get(position);
		holder.textView.setText(productTaskRule.getTitle());
		return view;
	}

	private class ViewHolder {
		private CheckBox checkBox;
		private TextView textView;
		private RadioButton radioButton;
		private ImageView imageView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// onBackCall must be non-null whenever a checked change arrives; the button and flag are
		// forwarded as received.
		onBackCall.onMarkCheck(buttonView, isChecked);
	}

	/**
	 * Receives the changed button and its new checked flag.
	 */
	public interface OnBackCall {
		/**
		 * 按钮接口回调
		 * 
		 * @param v
		 * @param isChecked
		 */
		public void onMarkCheck(View v, boolean isChecked);
	}
}
