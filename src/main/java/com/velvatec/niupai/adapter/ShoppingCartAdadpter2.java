/*
 * Binds cart entries to the same row layout as the plain cart list, but hides the bottom layout
 * and shows a checkbox bound to each entry's getDelete value. Button clicks go to onMarkCheck1 and
 * checkbox changes go to onMarkCheck2 of a single OnBackCall2 callback. Each control carries a
 * LocationTag with an action code and the current position. These tags are refreshed on every bind
 * because rows are recycled through a ViewHolder.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.ShoppingCartMessage;

import java.util.ArrayList;

public class ShoppingCartAdadpter2 extends BaseAdapter implements CompoundButton.OnCheckedChangeListener,View.OnClickListener
{

	private ArrayList<ShoppingCartMessage> datas;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Receives both button clicks and checkbox state changes.
	 */
	private OnBackCall2 onBackCall2;
	
	public ShoppingCartAdadpter2(ArrayList<ShoppingCartMessage> datas,Context context,OnBackCall2 onBack) {
		super();
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.onBackCall2 = onBack;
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
		// Views are looked up only for a newly inflated row; recycled rows reuse the ViewHolder
		// stored as the row tag.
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
		// Same unit-price text as the other cart list: "￥", price, "/", unit.
		viewHolder.price.setText("￥"+message.getJg()+"/"+message.getDw());
		viewHolder.num.setText(message.getNum()+"");
		
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(viewHolder.image, "http://img.shop.example"+message.getAttPath());
		// Hides the bottom layout, leaving the checkbox visible for this list.
		viewHolder.layout.setVisibility(ViewGroup.GONE);
		// getDelete 0 shows unchecked; any other value shows checked. The checkbox tag is set
		// first, so the listener that setChecked fires names this row's position.
		LocationTag tag4 = new LocationTag(4,position);
		viewHolder.checkBox.setTag(tag4);
		// On a newly inflated row no change listener is attached yet, so this setChecked reports
		// nothing. On a recycled row the listener from an earlier bind is still attached and fires
		// if the state changes.
		if (message.getDelete() == 0) {
			viewHolder.checkBox.setChecked(false);
		}else{
			viewHolder.checkBox.setChecked(true);
		}
		// 1 minus, 2 plus, 3 confirm, the same codes the other cart list uses.
		LocationTag tag1 = new LocationTag(1,position);
		LocationTag tag2 = new LocationTag(2,position);
		LocationTag tag3 = new LocationTag(3,position);
		viewHolder.sub.setTag(tag1);
		viewHolder.add.setTag(tag2);
		viewHolder.ensure.setTag(tag3);
		
		viewHolder.ensure.setOnClickListener(this);
		viewHolder.add.setOnClickListener(this);
		viewHolder.sub.setOnClickListener(this);
		viewHolder.checkBox.setOnCheckedChangeListener(this);
		return convertView;
	}
	/**
	 * Passes the checkbox and its new state; its LocationTag gives the entry's position.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onBackCall2.onMarkCheck2(buttonView, isChecked);
	}
	@Override
	public void onClick(View v) {
		onBackCall2.onMarkCheck1(v);
		
	}
	/**
	 * onMarkCheck1 gets button clicks; onMarkCheck2 gets checkbox changes along with the new
	 * checked state.
	 */
	public interface OnBackCall2
	{
		void onMarkCheck1(View v);
		void onMarkCheck2(View v,boolean ischecked);
	}
	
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
