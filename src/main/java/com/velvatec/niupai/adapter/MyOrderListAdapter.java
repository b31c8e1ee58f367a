/*
 * Binds a list of orders to an expandable list: each group is one JinHuoCountMessageShop, and its
 * getList entries are child rows drawn as goods lines when their flag is 1 or as an action row of
 * price and two buttons when it is 2. The group header and the action row both read the group's
 * flag, typeId and tradeStatus to choose the status text and which buttons show with what labels.
 * Every checkbox and button gets a LocationTag holding a kind code with the group and child
 * positions, and clicks go through onClick to OnBackCall1.onMarkCheck1 with that view. Row views
 * are inflated fresh on each call rather than reusing convertView.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.tools.CalculationTools;

import java.util.ArrayList;

public class MyOrderListAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Group records; the caller's list object is held directly, so changes the caller makes to it
	 * show up here.
	 */
	private ArrayList<JinHuoCountMessageShop> datas;
	/**
	 * Receives every click from the checkboxes and action buttons drawn by this adapter.
	 */
	private OnBackCall1 onBackCall;

	public MyOrderListAdapter(Context context, ArrayList<JinHuoCountMessageShop> datas,
			OnBackCall1 onBackCall) {
		super();
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
		this.onBackCall = onBackCall;
	}

	/**
	 * onMarkCheck1 gets the clicked view, whose tag is a LocationTag; this adapter never calls
	 * onEditTextChange.
	 */
	public interface OnBackCall1 {
		public void onMarkCheck1(View v);

		public void onEditTextChange(CharSequence s, int start, int before,
				int count);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public JinHuoCountMessageShop getChild(int groupPosition, int childPosition) {
		// Only reached for positions below getChildrenCount, which reports zero for a null child
		// list, so the inner get is not reached when the list is null.
		return datas.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child position is the id; hasStableIds returns false, so these ids carry no identity
		// across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		JinHuoCountMessageShop child = getChild(groupPosition, childPosition);
		// The child's flag picks the row layout; a flag other than 1 or 2 inflates nothing and
		// returns the passed convertView as given.
		if (child.getFlag() == 1) {
			convertView = inflater.inflate(R.layout.item_order_list_goods, null);

			TextView title = (TextView) convertView.findViewById(R.id.item_order_list_title);// 标题
			TextView content = (TextView) convertView.findViewById(R.id.item_order_list_content);// 内容
			TextView price = (TextView) convertView.findViewById(R.id.item_order_list_price);// 现价
			TextView prePrice = (TextView) convertView.findViewById(R.id.item_order_list_pre_price);// 原价
			TextView num = (TextView) convertView.findViewById(R.id.item_order_list_num);// 数量
			ImageView image = (ImageView) convertView.findViewById(R.id.item_order_list_image);// 图标
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_order_list_checkbox);
			
			title.setText(child.getTitle());
			// Shows the unit price followed by the unit, for example a price of 12 and unit "kg"
			// give "￥12 / kg".
			content.setText("￥"+child.getPrice()+" / "+child.getDw());
			if(child.getIsDiscut()==1){//有折扣的商品
				// For discounted goods the shown price is what CalculationTools.mul returns for
				// the discount and the price, and the undiscounted price moves to prePrice.
				price.setText("￥"+(CalculationTools.mul(child.getDiscount(), child.getPrice())));// 现价
				prePrice.setText("￥"+child.getPrice());// 原价
				// setFlags replaces the whole paint flag set with strike-through.
				prePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}else{
				price.setText("￥"+child.getPrice());
				// Without a discount only one price is needed, so the original-price view is
				// removed from the layout.
				prePrice.setVisibility(View.GONE);
			}
			num.setText("X"+child.getNum());// 数量
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			BitmapUtils mBitmapUtils;
			// A new BitmapUtils is built for each goods row.
			mBitmapUtils = new BitmapUtils(context);
			if(child.getAttPath()!=null){
				// Only the part of attPath before the first '&' is used; the size query is
				// appended after it.
				String[] path = child.getAttPath().split("&");
				mBitmapUtils.display(image, "http://images.example"+path[0]+"&width=1&height=1");// 图片
			}
			// Tag 1 ticks the box, 0 clears it, and any other value hides the box entirely.
			if (child.getTag() == 1) {
				checkBox.setChecked(true);
			}else if(child.getTag() == 0) {
				checkBox.setChecked(false);
			}else{
				checkBox.setVisibility(View.GONE);
			}
			// Kind 4 marks a goods checkbox, set apart from the action buttons (1 and 2) and the
			// group checkbox (3), so the callback can tell from the tag what was clicked and
			// where.
			LocationTag tag =new LocationTag(4, groupPosition, childPosition);
			checkBox.setTag(tag);
			checkBox.setOnClickListener(this);
			
		} else if(child.getFlag()==2){
			convertView = inflater.inflate(R.layout.item_text_text_button_button, null);
			TextView text0 = (TextView) convertView.findViewById(R.id.text_text_button_text);// 是否已经付款
			TextView text1 = (TextView) convertView.findViewById(R.id.text_text_button_price);// 价格
			Button button1 = (Button) convertView.findViewById(R.id.text_text_button_button1);
			Button button2 = (Button) convertView.findViewById(R.id.text_text_button_button2);
			
			// The action row shows the group's price, not the child's.
			text1.setText("￥ "+datas.get(groupPosition).getPrice());
			// Placeholder labels; the status branches below overwrite them for the statuses they
			// handle.
			button1.setText("1");
			button2.setText("2");
			
			LocationTag tag1=new LocationTag(1, groupPosition, childPosition);
			LocationTag tag2=new LocationTag(2, groupPosition, childPosition);
			button1.setTag(tag1);
			button2.setTag(tag2);
			button1.setOnClickListener(this);
			button2.setOnClickListener(this);
			
			
			// The status comes from the group record, not from this child.
			int statue = datas.get(groupPosition).getFlag(); // 0:已下单 1：付款失败或待发货 2：已发货 3：已收货  4.申请退货 5:已退货
														// 6:申请退货失败 7退款中 8:已取消
			
			
			
			if(datas.get(groupPosition).getTypeId().equals("1")||datas.get(groupPosition).getTypeId().equals("3")){
				if(statue==0){
					button1.setVisibility(View.VISIBLE);
					button2.setVisibility(View.VISIBLE);
	
					button1.setText("付钱");
					button2.setText("取消订单");
					text0.setText("待付:");
				}else if(statue==1){
					// Under status 1 a successful trade hides both buttons and shows the amount as
					// paid; otherwise only cancel is offered and the amount is still due.
					if(datas.get(groupPosition).getTradeStatus().equals("TRADE_SUCCESS")){
						button1.setVisibility(View.GONE);
						button2.setVisibility(View.GONE);
	
						button2.setText("申请退款");
						text0.setText("实付:");
					}else{
						button1.setVisibility(View.GONE);
						button2.setVisibility(View.VISIBLE);
						
						text0.setText("待付:");
						button2.setText("取消订单");
					}
				}else if(statue==2){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.VISIBLE);
	
					button2.setText("确认收货");
					text0.setText("实付:");
				}else if(statue==3){
					button1.setVisibility(View.VISIBLE);
					button2.setVisibility(View.VISIBLE);
	
					button1.setText("申请退款");
					button2.setText("删除");
					text0.setText("实付:");
				}else if(statue==4){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
	
					text0.setText("实付:");
				}else if(statue==5){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.VISIBLE);
	
					button2.setText("删除");
					text0.setText("实付:");
				}else if(statue==6){
					button1.setVisibility(View.VISIBLE);
					button2.setVisibility(View.VISIBLE);
	
					button1.setText("申请退货");
					button2.setText("删除");
					text0.setText("实付:");
				}else if(statue==7){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
	
					
					text0.setText("实付:");
				}else if(statue==8){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.VISIBLE);
					button2.setText("删除");
					
					text0.setText("待付:");
				}
			}
			else if(datas.get(groupPosition).getTypeId().equals("2")){
				button1.setVisibility(View.GONE);
				button2.setVisibility(View.GONE);
				if(statue==0){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.VISIBLE);
					
					text0.setText("待付:");
					button2.setText("取消订单");
					
				}else if(statue==1){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					
					button2.setText("取消订单");
					text0.setText("待付:");
				}else if(statue==2){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					
					button2.setVisibility(View.VISIBLE);
					button2.setText("确认收货");
					text0.setText("待付:");
				}else if(statue==3){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.GONE);
					
					button2.setVisibility(View.VISIBLE);
					button2.setText("删除");
					text0.setText("实付:");
				}else if(statue==4){
					
					
					text0.setText("实付:");
				}else if(statue==5){
					
					
					text0.setText("实付:");
				}else if(statue==6){
					
					
					text0.setText("实付:");
					text0.setText("实付:");
				}else if(statue==7){
					
					text0.setText("实付:");
				}else if(statue==8){
					button1.setVisibility(View.GONE);
					button2.setVisibility(View.VISIBLE);
					
					button2.setText("删除");
					text0.setText("待付:");
				}
			}
			else{
				// Any type other than 1, 2 or 3 shows pay and cancel whatever the status is.
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				
				button1.setText("付钱");
				text0.setText("待付:");
				button2.setText("取消订单");
			}
			
			
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is null counts as having no children.
		return datas.get(groupPosition).getList() == null ? 0 : datas.get(groupPosition)
				.getList().size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Every combined child id is 0, so ids cannot tell rows apart.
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
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		JinHuoCountMessageShop group = getGroup(groupPosition);
		// A new header view is inflated on each call, which is why convertView is overwritten.
		convertView = inflater.inflate(R.layout.item_checkbox_text, null);
		TextView title = (TextView) convertView.findViewById(R.id.item_chackbox_text_text);
		TextView state = (TextView) convertView.findViewById(R.id.item_chackbox_text_text2);
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_chackbox_text_box);
		title.setText(group.getTitle());
		convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		// Default text; it stays when the type is 1, 2 or 3 but the status is outside 0 to 8.
		state.setText("这里是状态");
		// Unlike goods rows, the group checkbox is never hidden: tag 1 ticks it, any other value
		// clears it.
		if (group.getTag() == 1) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		
		// Kind 3 marks a group checkbox; the group position fills both position slots because a
		// header has no child.
		LocationTag tag =new LocationTag(3, groupPosition, groupPosition);
		checkBox.setTag(tag);
		checkBox.setOnClickListener(this);
		int status = group.getFlag();
		// Group status text mirrors the action-row rules: under types 1 and 3, flag 1 splits on
		// TRADE_SUCCESS, while type 2 always reads it as awaiting shipment. Other types get the
		// default text.
		if(group.getTypeId().equals("1")||group.getTypeId().equals("3")){
			if (status == 0) {
				state.setText("已下单");
			} else if (status == 1) {
				if(group.getTradeStatus().equals("TRADE_SUCCESS")){
					state.setText("待发货");
				}else{
					state.setText("支付失败");
				} 
			} else if (status == 2) {
				state.setText("已发货");
			} else if (status == 3) {
				state.setText("已收货");
			} else if (status == 4){
				state.setText("申请退货");
			} else if(status == 5){
				state.setText("已退货");
			} else if(status==6){
				state.setText("申请退货失败");
			} else if(status==7){
				state.setText("正在退款");
			} else if(status==8){
				state.setText("取消订单");
			}
		}else if(group.getTypeId().equals("2")){
			if (status == 0) {
				state.setText("已下单");
			} else if (status == 1) {
				state.setText("待发货");
			} else if (status == 2) {
				state.setText("待收货");
			} else if (status == 3) {
				state.setText("已收货");
			} else if (status == 4){
				state.setText("申请退货");
			} else if(status == 5){
				state.setText("已退货");
			} else if(status==6){
				state.setText("申请退货失败");
			} else if(status==7){
				state.setText("正在退款");
			} else if(status==8){
				state.setText("取消订单");
			}
		}else{
			// An unknown type always reads as the first state, matching the pay-and-cancel buttons
			// shown for it in the action row.
			state.setText("已下单");
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Returns false even when datas holds no groups.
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
		// Every tagged checkbox and button routes here, so the callback must read the view's
		// LocationTag to know which row and control fired.
		onBackCall.onMarkCheck1(v);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}

}
