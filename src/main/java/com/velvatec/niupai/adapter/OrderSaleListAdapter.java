/*
 * Builds the list rows for a seller's orders. Each OrderDetailMessage is bound to a recycled row
 * with its title, quantity, price and the recipient's contact details, and the status text and two
 * action buttons are picked from the pay type id and the numeric state. Each status label ends
 * with a suffix naming the pay type. Both buttons are hidden before the state checks, so a state
 * only needs to reveal the buttons it uses. Each button gets a LocationTag of button number and
 * row position, and clicks are passed to the CallBackClick given to the constructor.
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
 *@fun 卖家按种类区分订单Adapter
 */
public class OrderSaleListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Receives every action-button click; the handler can read the clicked view's tag to learn
	 * which button and row were pressed.
	 */
	public interface CallBackClick {
		public void markClick(View view);
	}
	private CallBackClick mCallBackClick;
	private ArrayList<OrderDetailMessage> datas;
	private Context context;
	private LayoutInflater inflater;

	public OrderSaleListAdapter(ArrayList<OrderDetailMessage> datas, Context context,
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
		// Inflates the layout and looks up the child views only when there is no row to reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_sale_item_list, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.order_sale_list_item_title);
			holder.num = (TextView) convertView.findViewById(R.id.order_sale_list_item_num);
			holder.price = (TextView) convertView.findViewById(R.id.order_sale_list_item_price);
			holder.state = (TextView) convertView.findViewById(R.id.order_sale_list_item_state);
			holder.shrMessage = (TextView) convertView.findViewById(R.id.order_sale_list_item_shrmessage);
			holder.button1 = (Button) convertView.findViewById(R.id.order_sale_list_item_pay);
			holder.button2 = (Button) convertView.findViewById(R.id.order_sale_list_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OrderDetailMessage msg = (OrderDetailMessage) datas.get(position);
		holder.title.setText(msg.getGoodsTitle());
		holder.num.setText("X" + msg.getNum());
		holder.price.setText("￥" + msg.getTotalPrice());
		holder.shrMessage.setText("联系人："+msg.getShrName()+"\u3000\u3000联系方式："+msg.getShrPhone());
		Log.i("aaa", position+"------"+msg.getState()+"-------"+msg.getPayTypeId());
		// Both buttons are reset on every bind, so a recycled row never keeps a button shown for
		// an earlier order.
		holder.button1.setVisibility(View.GONE);
		holder.button2.setVisibility(View.GONE);

		if(msg.getPayTypeId().equals("1"))//支付宝支付
		{
			// State 0 is awaiting payment: no action is offered, and the status text is tinted
			// with the theme color.
			if (msg.getState()==0) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.state.setText("待付款(支付宝)");
				holder.state.setTextColor(context.getResources().getColor(R.color.theme_color));
			} else if (msg.getState()==1) {
				// Both outcomes of the trade status check show the same confirm-shipment button
				// and label.
				if(msg.getTradeStatus().equals("TRADE_SUCCESS"))
				{
					holder.button1.setVisibility(View.GONE);
					holder.button2.setVisibility(View.VISIBLE);	
					holder.button2.setText("确认发货");
					holder.state.setText("待发货(支付宝)");
				}
				else
				{
					holder.button1.setVisibility(View.GONE);
					holder.button2.setVisibility(View.VISIBLE);	
					holder.button2.setText("确认发货");
					holder.state.setText("待发货(支付宝)");
				}
			} else if (msg.getState()==2) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.state.setText("已发货(支付宝)");
			} else if (msg.getState()==3) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.state.setText("完成(支付宝)");
			} else if (msg.getState()==4) {
				// State 4 is the only state that offers two choices: button 1 accepts the return
				// and button 2 refuses it, and the callback tells them apart by the tag's button
				// number.
				holder.button1.setVisibility(View.VISIBLE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button1.setText("确认退货");
				holder.button2.setText("拒绝退货");
				holder.state.setText("退货待确认(支付宝)");
			} else if (msg.getState()==5) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.state.setText("退货完成(支付宝)");
			} else if (msg.getState()==6) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.state.setText("退货未完成(支付宝)");
			} else if (msg.getState()==7) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.state.setText("正在退款(支付宝)");
			} else if (msg.getState()==8) {
				// State 8 only sets the text; the buttons stay hidden from the reset above.
				holder.state.setText("买家已取消(支付宝)");
			}			
		}
		else if(msg.getPayTypeId().equals("2"))//当面付
		{	
			// Covers the same states as pay type "1" with a different suffix, but state 1 here
			// does no trade status check.
			if (msg.getState()==0) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.state.setTextColor(context.getResources().getColor(R.color.theme_color));
				holder.state.setText("待付款(当面付)");
			} else if (msg.getState()==1) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button2.setText("确认发货");
				holder.state.setText("待发货(当面付)");
			}else if (msg.getState()==2) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.state.setText("已发货(当面付)");
			}else if (msg.getState()==3) {
				holder.button1.setVisibility(View.GONE);
				holder.button2.setVisibility(View.GONE);
				holder.button2.setText("确认删除");
				holder.state.setText("完成(当面付)");
			} else if (msg.getState()==4) {
				holder.button1.setVisibility(View.VISIBLE);
				holder.button2.setVisibility(View.VISIBLE);
				holder.button1.setText("确认退货");
				holder.button2.setText("拒绝退货");
				holder.state.setText("退货待确认(当面付)");
			} else if (msg.getState()==5) {
				holder.state.setText("退货完成(当面付)");
			} else if (msg.getState()==6) {
				holder.state.setText("退货未完成(当面付)");
			} else if (msg.getState()==7) {
				holder.state.setText("正在退款(当面付)");
			} else if (msg.getState()==8) {
				holder.state.setText("买家已取消(当面付)");
			}	
		}

		// Tags are rebuilt on every bind so a reused row reports its current position; button 1 is
		// tagged 1 and button 2 is tagged 2.
		LocationTag tag1=new LocationTag(1, position);
		LocationTag tag2=new LocationTag(2, position);
		holder.button1.setTag(tag1);
		holder.button2.setTag(tag2);
		holder.button1.setOnClickListener(this);
		holder.button2.setOnClickListener(this);
		return convertView;
	}

	/**
	 * Caches a row's child views, including the contact line, so lookups run once per inflated
	 * row.
	 */
	private class ViewHolder {
		TextView title;
		TextView num;
		TextView price;
		TextView state;
		TextView shrMessage;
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
