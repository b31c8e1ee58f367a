/*
 * Binds a flat list of cart entries to rows showing title, unit price, quantity and an image, with
 * minus, plus and confirm buttons. All three buttons report through one OnBackCall1 callback. Rows
 * are recycled through a ViewHolder kept in each row's tag. Each bind re-tags the buttons with an
 * action code and the current position so the callback can find the entry.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.ShoppingCartMessage;

import java.util.ArrayList;

public class ShoppingCartAdadpter1 extends BaseAdapter implements View.OnClickListener
{

	/**
	 * Indexed directly by list position; getCount, getItem and getView all read it.
	 */
	private ArrayList<ShoppingCartMessage> datas;
	private Context context;
	private LayoutInflater inflater;
	private OnBackCall1 onBackCall;
	
	
	
	public ShoppingCartAdadpter1(ArrayList<ShoppingCartMessage> datas,Context context,OnBackCall1 onBackCall ) {
		super();
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.onBackCall = onBackCall;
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
		
		ViewHolder viewHolder;
		// Child views are looked up only when a new row is inflated. A recycled row's holder is
		// read back from its tag, so that tag must stay the ViewHolder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.shopping_cart_list1, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.shopping_cart1_item_title);
			viewHolder.price = (TextView) convertView.findViewById(R.id.shopping_cart1_item_price);
			viewHolder.num = (TextView) convertView.findViewById(R.id.shopping_cart1_item_num);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.shopping_cart1_item_head);
			viewHolder.sub = (Button) convertView.findViewById(R.id.shopping_cart1_item_sub);
			viewHolder.add = (Button) convertView.findViewById(R.id.shopping_cart1_item_add);
			viewHolder.ensure = (Button) convertView.findViewById(R.id.shopping_cart1_item_button);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.shopping_cart1_item_bottom_layout);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.shopping_cart1_item_checkBox);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ShoppingCartMessage message = datas.get(position);
		viewHolder.title.setText(message.getTitle());
		// Shows price per unit; for example getJg 12.5 and getDw "kg" give "￥12.5/kg".
		viewHolder.price.setText("￥"+message.getJg()+"/"+message.getDw());
		viewHolder.num.setText(message.getNum()+"");
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(viewHolder.image, "http://img.shop.example"+message.getAttPath());
		// The checkbox in the shared row layout is hidden in this list.
		viewHolder.checkBox.setVisibility(ViewGroup.GONE);
		// Tags are reset on every bind because a recycled row may have held another position: 1
		// minus, 2 plus, 3 confirm.
		LocationTag tag1 = new LocationTag(1,position);
		LocationTag tag2 = new LocationTag(2,position);
		LocationTag tag3 = new LocationTag(3,position);
		viewHolder.sub.setTag(tag1);
		viewHolder.add.setTag(tag2);
		viewHolder.ensure.setTag(tag3);
		
		viewHolder.ensure.setOnClickListener(this);
		viewHolder.add.setOnClickListener(this);
		viewHolder.sub.setOnClickListener(this);
		return convertView;
	}
	@Override
	public void onClick(View v) {
		onBackCall.onMarkCheck1(v);
		
	}
	public interface OnBackCall1
	{
		void onMarkCheck1(View v);
	}
	
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder{
		TextView title;
		TextView price;
		TextView num;
		ImageView image;
		Button sub;
		Button add;
		Button ensure;
		LinearLayout layout;
		CheckBox checkBox;
	}

}
