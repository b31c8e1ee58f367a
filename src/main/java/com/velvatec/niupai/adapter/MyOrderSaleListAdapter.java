/*
 * An expandable-list adapter for sales orders. Each group is one order (JinHuoCountMessageShop),
 * and its getList supplies the child rows. Each child's flag picks the row layout: 1 is a goods
 * line, 3 is a consignee line and 2 is the total with action buttons. The group's typeId chooses
 * the payment suffix of the status label, and the group's flag chooses the status text. The same
 * pair decides which action buttons appear. A button click carries a LocationTag and is passed to
 * OnBackCall1.onMarkCheck1.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.tools.CalculationTools;

import java.util.ArrayList;

/**
 * 
 * 销售单列表
 *  
 */
public class MyOrderSaleListAdapter implements ExpandableListAdapter, View.OnClickListener {

	/**
	 * Orders shown as groups, held by reference, so changes the caller makes to this list show on
	 * the next redraw.
	 */
	private ArrayList<JinHuoCountMessageShop> datas;
	private Context context;
	/**
	 * Receives every action-button click; it must be non-null or onClick throws a
	 * NullPointerException.
	 */
	private OnBackCall1 onBackCall;
	private LayoutInflater inflater;
	
	public MyOrderSaleListAdapter(Context context,ArrayList<JinHuoCountMessageShop> datas, OnBackCall1 onBackCall) {
		this.context=context;
		this.datas = datas;
		inflater=LayoutInflater.from(context);
		this.onBackCall=onBackCall;
		
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public JinHuoCountMessageShop getChild(int groupPosition, int childPosition) {
		// Throws IndexOutOfBoundsException for a position outside the group's list; the list asks
		// only within getChildrenCount, which is 0 for a null list.
		return datas.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is just the child index, so children of different groups share ids.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The layout is chosen by the child's flag, and each matched case inflates a new view
		// instead of reusing convertView; a flag other than 1, 2 or 3 returns the passed-in
		// convertView unchanged.
		JinHuoCountMessageShop mess=getChild(groupPosition, childPosition);
		if(mess.getFlag()==1){//商品
			convertView=inflater.inflate(R.layout.item_order_list_goods, null);
			TextView itemOrderList_Title=(TextView)convertView.findViewById(R.id.item_order_list_title);
			TextView itemOrderList_Content=(TextView)convertView.findViewById(R.id.item_order_list_content);
			TextView itemOrderList_Price=(TextView)convertView.findViewById(R.id.item_order_list_price);
			TextView itemOrderList_PrePrice=(TextView)convertView.findViewById(R.id.item_order_list_pre_price);
			TextView itemOrderList_Num=(TextView)convertView.findViewById(R.id.item_order_list_num);
			ImageView itemOrserList_Image=(ImageView)convertView.findViewById(R.id.item_order_list_image);
			CheckBox checkBox=(CheckBox)convertView.findViewById(R.id.item_order_list_checkbox);
			checkBox.setVisibility(View.GONE);
			itemOrderList_Title.setText(mess.getTitle());
			itemOrderList_Content.setText("￥"+mess.getPrice()+" / "+mess.getDw());
			if(mess.getIsDiscut()==1){
				// Shows the value CalculationTools.mul returns for the discount and the price,
				// while the undiscounted price is shown struck through beside it.
				itemOrderList_Price.setText("￥"+CalculationTools.mul(mess.getDiscount(), mess.getPrice()));
				itemOrderList_PrePrice.setText("￥"+mess.getPrice());
				// setFlags replaces the paint's whole flag set, so strike-through is the only flag
				// left on this text.
				itemOrderList_PrePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}else{
				itemOrderList_Price.setText("￥"+mess.getPrice());
				itemOrderList_PrePrice.setVisibility(View.GONE);
			}
			itemOrderList_Num.setText("X"+mess.getNum());
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			BitmapUtils mBitmapUtils=new BitmapUtils(context);
			// attPath may join several paths with '&'; only the first is used, appended to a fixed
			// image host with width and height query parameters.
			if(mess.getAttPath()!=null){
				String[] path=mess.getAttPath().split("&");
				mBitmapUtils.display(itemOrserList_Image, "http://img.example"+path[0]+"&width=1&height=1");
			}
			checkBox.setChecked(true);
		}else if(mess.getFlag()==3){//收货信息
			convertView=inflater.inflate(R.layout.text_text_shoppingensure_item, null);
			TextView name=(TextView)convertView.findViewById(R.id.text_text_shoppingensure_name);
			TextView state=(TextView)convertView.findViewById(R.id.text_text_shoppingensure_state);
			ImageView imageView=(ImageView)convertView.findViewById(R.id.text_text_shoppingensure_image);
			imageView.setVisibility(View.GONE);
			// The consignee row ignores its own data and reads the child two from the end: with 5
			// children, index 3 is used; fewer than 2 children gives index -1 and throws.
			JinHuoCountMessageShop messShop=datas.get(groupPosition);
			ArrayList<JinHuoCountMessageShop> childMess=messShop.getList();
			JinHuoCountMessageShop shop2=childMess.get(childMess.size()-2);
			name.setText("收货人:"+shop2.getTitle());
			state.setText("电话:"+shop2.getContent());
			name.setBackgroundResource(R.color.white);
			state.setBackgroundResource(R.color.white);
		}else if(mess.getFlag()==2){//总价与操作按钮
			convertView=inflater.inflate(R.layout.item_text_text_button_button, null);
			TextView text=(TextView)convertView.findViewById(R.id.text_text_button_price);
			Button button1=(Button)convertView.findViewById(R.id.text_text_button_button1);
			Button button2=(Button)convertView.findViewById(R.id.text_text_button_button2);
			// The total comes from the group's own price, not from a sum over its children.
			text.setText("￥ "+datas.get(groupPosition).getPrice());
			button1.setText("1");
			button2.setText("2");
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			// Each tag holds the button number (1 or 2) with the group and child positions, so the
			// single callback can tell which button on which order was pressed.
			LocationTag tag1 = new LocationTag(1, groupPosition, childPosition);
			LocationTag tag2 = new LocationTag(2, groupPosition, childPosition);
			button1.setTag(tag1);
			button2.setTag(tag2);
			button1.setOnClickListener(this);
			button2.setOnClickListener(this);
			// The group flag is the order status. typeId "1" and "3" share one set of button rules
			// and "2" has its own, while any other typeId leaves both buttons hidden. For example,
			// typeId "1" with status 4 shows both buttons, as confirm return and refuse return.
			// getTypeId must be non-null, and for status 1 under typeId "1" or "3" getTradeStatus
			// must be non-null too, or equals throws.
			int statue=datas.get(groupPosition).getFlag();
			if(datas.get(groupPosition).getTypeId().equals("1")||datas.get(groupPosition).getTypeId().equals("3")){
				if(statue==0){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
				}else if(statue==1){
					if(datas.get(groupPosition).getTradeStatus().equals("TRADE_SUCCESS")){
						button1.setVisibility(View.GONE);
						button2.setVisibility(View.VISIBLE);
						button2.setText("确认发货");
					}else{
						button1.setVisibility(View.GONE);
						button2.setVisibility(View.VISIBLE);
						button2.setText("确认发货");
					}
				}else if(statue==2){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
				}else if(statue==3){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
				}else if(statue==4){
					button1.setVisibility(View.VISIBLE);
					button2.setVisibility(View.VISIBLE);
					button1.setText("确认退货");
					button2.setText("拒绝退货");
				}else if(statue==5){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
				}else if(statue==6){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
				}else if(statue==7){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
				}
			}else if(datas.get(groupPosition).getTypeId().equals("2")){
				if(statue==0){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
				}else if(statue==1){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.VISIBLE);
					button2.setText("确认发货");
				}else if(statue==2){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
				}else if(statue==3){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					button2.setText("确认删除");
				}else if(statue==4){
					button1.setVisibility(View.VISIBLE);
					button2.setVisibility(View.VISIBLE);
					button1.setText("确认退货");
					button2.setText("拒绝退货");
				}
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list counts as zero children, so getChild is never reached for that group.
		return datas.get(groupPosition).getList()==null?0:datas.get(groupPosition).getList().size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Every combined id and group id is 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public JinHuoCountMessageShop getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		JinHuoCountMessageShop mess = getGroup(groupPosition);
		// Inflated new on each call, so no state carries over from a recycled view, such as the
		// colour set below.
		View view = inflater.inflate(R.layout.item_checkbox_text, null);
		TextView title = (TextView) view.findViewById(R.id.item_chackbox_text_text);
		TextView state = (TextView) view.findViewById(R.id.item_chackbox_text_text2);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_chackbox_text_box);
		title.setText(mess.getTitle());
		view.setBackgroundColor(context.getResources().getColor(R.color.white));
		// This placeholder stays only when the typeId is "1", "2" or "3" and the status falls
		// outside 0–8.
		state.setText("这里是状态");
		checkBox.setChecked(true);
		checkBox.setVisibility(View.GONE);
		// The label is the status text plus a suffix for how the order is paid, chosen by typeId
		// "1", "2" or "3"; any other typeId shows an error label instead.
		int statue = mess.getFlag();
		if (mess.getTypeId().equals("1")) {
			if (statue == 0) {
				state.setText("待付款(支付宝)");
				// Only the awaiting-payment status (0) is coloured with the theme colour.
				state.setTextColor(context.getResources().getColor(R.color.theme_color));
			} else if (statue == 1) {
				if (mess.getTradeStatus().equals("TRADE_SUCCESS")) {
					state.setText("待发货(支付宝)");
				} else {
					state.setText("待发货(支付宝)");
				}
			} else if (statue == 2) {
				state.setText("已发货(支付宝)");
			} else if (statue == 3) {
				state.setText("完成(支付宝)");
			} else if (statue == 4) {
				state.setText("退货待确认(支付宝)");
			} else if (statue == 5) {
				state.setText("退货完成(支付宝)");
			} else if (statue == 6) {
				state.setText("退货未完成(支付宝)");
			} else if (statue == 7) {
				state.setText("正在退款(支付宝)");
			} else if (statue == 8) {
				state.setText("买家已取消(支付宝)");
			}
		} else if (mess.getTypeId().equals("2")) {
			if (statue == 0) {
				state.setTextColor(context.getResources().getColor(R.color.theme_color));
				state.setText("待付款(当面付)");
			} else if (statue == 1) {
				state.setText("待发货(当面付)");
			} else if (statue == 2) {
				state.setText("已发货(当面付)");
			} else if (statue == 3) {
				state.setText("完成(当面付)");
			} else if (statue == 4) {
				state.setText("退货待确认(当面付)");
			} else if (statue == 5) {
				state.setText("退货完成(当面付)");
			} else if (statue == 6) {
				state.setText("退货未完成(当面付)");
			} else if (statue == 7) {
				state.setText("正在退款(当面付)");
			} else if (statue == 8) {
				state.setText("买家已取消(当面付)");
			}
		} else if (mess.getTypeId().equals("3")) {
			if (statue == 0) {
				state.setText("待付款(微信支付)");
				state.setTextColor(context.getResources().getColor(R.color.theme_color));
			} else if (statue == 1) {
				if (mess.getTradeStatus().equals("TRADE_SUCCESS")) {
					state.setText("待发货(微信支付)");
				} else {
					state.setText("待发货(微信支付)");
				}
			} else if (statue == 2) {
				state.setText("已发货(微信支付)");
			} else if (statue == 3) {
				state.setText("完成(微信支付)");
			} else if (statue == 4) {
				state.setText("退货待确认(微信支付)");
			} else if (statue == 5) {
				state.setText("退货完成(微信支付)");
			} else if (statue == 6) {
				state.setText("退货未完成(微信支付)");
			} else if (statue == 7) {
				state.setText("正在退款(微信支付)");
			} else if (statue == 8) {
				state.setText("买家已取消(微信支付)");
			}
		} else {
			state.setText("订单出错");
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as selectable, so clicks on them reach the list's child-click listener.
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when datas has no orders.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void onClick(View v) {
		// The view passed on is the clicked button, and its tag is the LocationTag set when the
		// row was built.
		onBackCall.onMarkCheck1(v);
	}
	
	/**
	 * Implemented by the host screen; this adapter calls only onMarkCheck1, from button clicks.
	 */
	public interface OnBackCall1 {
		public void onEditTextChange(CharSequence s, int start, int before, int count);
		public void onMarkCheck1(View v);
	}

}
