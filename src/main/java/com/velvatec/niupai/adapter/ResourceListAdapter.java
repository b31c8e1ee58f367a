/*
 * Lists resource titles, each with a status label chosen from the record's getShzt() code. Codes
 * "0" to "4" each map to a fixed label and "10" clears it.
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
import com.velvatec.niupai.bean.ResourceMessage;

import java.util.ArrayList;

public class ResourceListAdapter extends BaseAdapter {
	private ArrayList<ResourceMessage> datas;
	private LayoutInflater inflater;
	private Context context;

	public ResourceListAdapter(ArrayList<ResourceMessage> datas, Context context) {
		this.datas = datas;
		this.context = context;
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
		ResourceMessage resourceMessage = datas.get(position);
		holder.textView.setText(resourceMessage.getTitle());
		// getShzt() must not be null, since equals is called on it. A code outside the listed ones
		// leaves the label untouched, so a recycled row keeps the previous row's text; for example
		// code "5" bound into a row that last showed code "3" still shows that label.
		if (resourceMessage.getShzt().equals("0")) {
			holder.textViewState.setText("未上架");
		} else if (resourceMessage.getShzt().equals("1")) {
			holder.textViewState.setText("待审核");
		} else if (resourceMessage.getShzt().equals("2")) {
			holder.textViewState.setText("审核未通过");
		} else if (resourceMessage.getShzt().equals("3")) {
			holder.textViewState.setText("已上架");
		} else if (resourceMessage.getShzt().equals("4")) {
			holder.textViewState.setText("已下架");
		}  else if (resourceMessage.getShzt().equals("10")) {
			holder.textViewState.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView textView;
		ImageView imageView;
		TextView textViewState;
	}

}
