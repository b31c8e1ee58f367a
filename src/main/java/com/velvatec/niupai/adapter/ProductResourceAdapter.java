/*
 * Lists resource titles, each with the same fixed action label beside it. Both text views of a row
 * get a LocationTag carrying the row position, 1 for the title and 2 for the label, and both send
 * clicks through the adapter's onClick to CallBackClick.markClick. The receiver tells the two
 * views apart and finds the row by the clicked view's tag.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.ResourceMessage;

import java.util.ArrayList;

public class ProductResourceAdapter extends BaseAdapter implements
		View.OnClickListener {
	private ArrayList<ResourceMessage> datas;
	private LayoutInflater inflater;
	private Context context;
	private CallBackClick mCallBackClick;

	public ProductResourceAdapter(ArrayList<ResourceMessage> datas,
			Context context, CallBackClick callBackClick) {
		this.datas = datas;
		this.context = context;
		mCallBackClick = callBackClick;

		inflater = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_text_image_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.text_text_name);
			holder.textViewState = (TextView) convertView
					.findViewById(R.id.text_text_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// New tags are made on each bind, so a recycled row always carries its current position
		// rather than the one it was first built for.
		LocationTag tag1 = new LocationTag(1, position);
		LocationTag tag2 = new LocationTag(2, position);
		ResourceMessage resourceMessage = datas.get(position);
		holder.textView.setText(resourceMessage.getTitle());
		holder.textViewState.setText("制定任务");
		holder.textView.setTag(tag1);
		holder.textViewState.setTag(tag2);
		// Listeners are set again on every bind, replacing the ones set when the row was last
		// bound.
		holder.textView.setOnClickListener(this);
		holder.textViewState.setOnClickListener(this);
		return convertView;
	}

	private class ViewHolder {
		TextView textView;
		ImageView imageView;
		TextView textViewState;
	}

	@Override
	public void onClick(View v) {
		// The clicked view is passed on unchanged; mCallBackClick must be non-null when a click
		// arrives.
		mCallBackClick.markClick(v);
	}

	public interface CallBackClick {
		public void markClick(View v);
	}

}
