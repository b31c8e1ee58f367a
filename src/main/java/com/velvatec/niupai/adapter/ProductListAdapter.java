/*
 * Builds the rows of a product editing list, showing each product's title and a status label
 * chosen from its numeric state. Child views are cached in a ViewHolder kept in the row's tag, so
 * recycled rows skip the lookups.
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
import com.velvatec.niupai.bean.ProductMessage;

import java.util.ArrayList;

/**
 *@fun 商品编辑列表适配器
 */
public class ProductListAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored as is and read by position.
	 */
	private ArrayList<ProductMessage> datas;
	private Context context;
	private LayoutInflater inflater;

	public ProductListAdapter(ArrayList<ProductMessage> datas, Context context) {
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
		// Ids are list positions, not product identifiers.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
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
		ProductMessage msg = (ProductMessage) datas.get(position);
		holder.textView.setText(msg.getTitle());

		// Maps the state to a label: 0 and 3 both show the not-listed text, 1 is pending review,
		// -1 failed review, 2 listed and -2 delisted; for example, state -2 shows "已下架". Any other
		// value sets no label.
		if (msg.getState()==0) {
			holder.textViewState.setText("未上架");
		} else if (msg.getState()==1) {
			holder.textViewState.setText("待审核");
		}else if (msg.getState()==-1) {
			holder.textViewState.setText("审核未通过");
		}else if (msg.getState()==2) {
			holder.textViewState.setText("已上架");
		}else if (msg.getState()==-2) {
			holder.textViewState.setText("已下架");
		}
		else if (msg.getState()==3) {
			holder.textViewState.setText("未上架");
		}

		return convertView;
	}

	/**
	 * Holds the row's views found at inflation time for reuse on later binds.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView textViewState;
	}

}
