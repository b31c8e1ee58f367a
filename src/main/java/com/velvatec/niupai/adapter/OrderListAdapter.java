/*
 * Builds the list rows for a buyer's orders. Each OrderDetailMessage is bound to a row, and the
 * status text plus the labels and visibility of two action buttons are chosen from the pay type id
 * and the numeric state. Rows are recycled through a ViewHolder kept in the row's tag, so each
 * bind rewrites what an earlier order left in that row. Each button gets a fresh LocationTag
 * naming the button and the row position. Clicks go through onClick to the CallBackClick given to
 * the constructor, which can read that tag to tell which button on which row was pressed.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.OrderDetailMessage;

import java.util.ArrayList;

/**
 *@fun 买家按种类区分订单Adapter
 */
public class OrderListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Receives clicks from both action buttons of every row; the View it gets carries the
	 * LocationTag set during binding.
	 */
	public interface CallBackClick {
		public void markClick(View view);
	}
	private CallBackClick mCallBackClick;
	/**
	 * The caller's list is stored as is, so getCount and getView always read its current contents
	 * by position.
	 */
	private ArrayList<OrderDetailMessage> datas;
	private Context context;
	private LayoutInflater inflater;

	public OrderListAdapter(ArrayList<OrderDetailMessage> datas, Context context,
			CallBackClick callBackClick) {
		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mCallBackClick = callBackClick;
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the list rather than a
		// particular order.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// child views are looked up once and kept in the holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.order_list_item_title);
			holder.num = (TextView) convertView
					.findViewById(R.id.order_list_item_num);
			holder.price = (TextView) convertView
					.findViewById(R.id.order_list_item_price);
			holder.state = (TextView) convertView
					.findViewById(R.id.order_list_item_state);
			holder.button1 = (Button) convertView
					.findViewById(R.id.order_list_item_pay);
			holder.button2 = (Button) convertView
					.findViewById(R.id.order_list_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderDetailMessage msg = (OrderDetailMessage) datas.get(position);
		holder.title.setText(msg.getGoodsTitle());
		// Quantity and total price get fixed prefixes; for example, num 3 and total price 12.5
		// show as "X3" and "￥12.5".
		holder.num.setText("X" + msg.getNum());
		holder.price.setText("￥" + msg.getTotalPrice());

		Log.i("aaa", position+"------"+msg.getState()+"-------"+msg.getPayTypeId());
		// The pay type id is compared as a string, and only "1" and "2" are handled; any other id
		// leaves the buttons and status text as the row last had them.
		if(msg.getPayTypeId().equals("1"))//支付宝支付
		{
			// State 0, order placed: both buttons show, with button 1 offering payment and button
			// 2 offering cancellation.
			if (msg.getState()==0) {
				holder.button1.setVisibility(View.VISIBLE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button1.setText("付钱");
				holder.button2.setText("取消订单");
				holder.state.setText("已下单");
			} else if (msg.getState()==1) {
				// In state 1 the trade status decides the row: "TRADE_SUCCESS" offers a refund
				// request, and any other value shows a failed payment with a cancel button.
				if(msg.getTradeStatus().equals("TRADE_SUCCESS"))
				{
					holder.button1.setVisibility(View.GONE);
					holder.button2.setVisibility(View.VISIBLE);	
					holder.button2.setText("申请退款");
					holder.state.setText("已支付");
				}
				else
				{
					holder.button1.setVisibility(View.GONE);
					holder.button2.setVisibility(View.VISIBLE);	
					holder.button2.setText("取消订单");
					holder.state.setText("支付失败");
				}
			} else if (msg.getState()==2) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setText("确认收货");
				holder.state.setText("已发货");
			} else if (msg.getState()==3) {
				holder.button1.setVisibility(View.VISIBLE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button1.setText("申请退款");
				holder.button2.setText("删除");
				holder.state.setText("已收货");
			} else if (  msg.getState()==4) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.state.setText("申请退货");
			} else if (msg.getState()==5) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setText("删除");
				holder.state.setText("已退货");
			} else if (msg.getState()==6) {
				holder.button1.setVisibility(View.VISIBLE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button1.setText("申请退货");
				holder.button2.setText("删除");
				holder.state.setText("申请退货失败");
			} else if (msg.getState()==7) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.state.setText("正在退款");
			} else if (msg.getState()==8) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setText("删除");
				holder.state.setText("取消订单");
			}			
		}
		else if(msg.getPayTypeId().equals("2"))//当面付
		{	
			// Hiding both buttons first means each state below only has to reveal the buttons it
			// uses.
			holder.button1.setVisibility(View.GONE);
			holder.button2.setVisibility(View.GONE);
			if (msg.getState()==0) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setText("取消订单");
				holder.state.setText("已下单");
			} else if (msg.getState()==1) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.VISIBLE);	
				holder.button2.setText("取消订单");
				holder.state.setText("待发货");
			}else if (msg.getState()==2) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);	
				holder.button2.setVisibility(View.VISIBLE);	
				holder.button2.setText("确认收货");
				holder.state.setText("待收货");
			} else if (msg.getState()==3) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setText("删除");
				holder.state.setText("已收货");
			} else if (msg.getState()==4) {
				// States 4 to 7 only set the text; both buttons stay hidden.
				holder.state.setText("申请退货");
			} else if (msg.getState()==5) {
				holder.state.setText("已退货");
			} else if (msg.getState()==6) {
				holder.state.setText("申请退货失败");
			} else if (msg.getState()==7) {
				holder.state.setText("正在退款");
			} else if (msg.getState()==8) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setText("删除");
				holder.state.setText("取消订单");
			}	
		}
		// Tags are rebuilt on every bind because a reused row would otherwise report the position
		// of the order it showed before. For example, a click on the second button of row 5
		// carries (2, 5).
		LocationTag tag1=new LocationTag(1, position);
		LocationTag tag2=new LocationTag(2, position);
		holder.button1.setTag(tag1);
		holder.button2.setTag(tag2);
		holder.button1.setOnClickListener(this);
		holder.button2.setOnClickListener(this);
		return convertView;
	}

	/**
	 * Caches a row's child views so that findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder {
		TextView title;
		TextView num;
		TextView price;
		TextView state;
		Button button1;
		Button button2;
	}

	/**
	 * Every click is passed on unchanged; mCallBackClick has to be non-null, or the call throws a
	 * NullPointerException.
	 */
	@Override
	public void onClick(View view) {
		mCallBackClick.markClick(view);
	}

}
