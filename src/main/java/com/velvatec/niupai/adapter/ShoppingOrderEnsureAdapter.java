/*
 * Binds an order confirmation screen as an expandable list. Each group shows a shop title. Each
 * child's getFlag chooses its row type: 1 is a product line with price and quantity, 2 a
 * delivery-method line, and 3 an editable text field. Edit fields carry a LocationTag with group
 * and child positions and report focus changes through OnBackCall1.onEditFocusChange, while their
 * touch events pass through unconsumed.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.tools.CalculationTools;

import java.util.ArrayList;

public class ShoppingOrderEnsureAdapter implements ExpandableListAdapter,View.OnClickListener, View.OnTouchListener, android.view.View.OnFocusChangeListener
{

	private Context context;
	/**
	 * Groups whose getList() holds the children; each child's flag selects its row type.
	 */
	private ArrayList<JinHuoCountMessageShop>datas;
	private LayoutInflater inflater;
	private OnBackCall1 onBackCall;
	
	
	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}


	public ArrayList<JinHuoCountMessageShop> getDatas() {
		return datas;
	}


	public void setDatas(ArrayList<JinHuoCountMessageShop> datas) {
		this.datas = datas;
	}


	public ShoppingOrderEnsureAdapter(Context context, ArrayList<JinHuoCountMessageShop> datas,OnBackCall1 onBackCall) {
		super();
		this.context = context;
		this.datas = datas;
		this.onBackCall = onBackCall;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}


	@Override
	public JinHuoCountMessageShop getChild(int groupPosition, int childPosition) {
		return datas.get(groupPosition).getList().get(childPosition);
	}


	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
			// For flag 1, 2 or 3 a new row is inflated and convertView is not reused; for any
			// other flag, the convertView passed in is returned as given.
			JinHuoCountMessageShop shop = getChild(groupPosition, childPosition);
			View view = convertView;
			if (shop.getFlag() == 1) {
				view = inflater.inflate(R.layout.shopping_order_ensure_product_item, null);
				
				TextView title = (TextView) view.findViewById(R.id.shopping_order_ensure_product_item_title);
				TextView content = (TextView) view.findViewById(R.id.shopping_order_ensure_product_item_content);
				final TextView price = (TextView) view.findViewById(R.id.shopping_order_ensure_product_item_price);
				final TextView prePrice = (TextView) view.findViewById(R.id.shopping_order_ensure_product_item_pre_price);
				TextView num = (TextView) view.findViewById(R.id.shopping_order_ensure_product_num);
				ImageView image = (ImageView) view.findViewById(R.id.shopping_order_ensure_product_item_image);
				
				title.setText(shop.getTitle());
				content.setText(shop.getContent());
				// With a discount, the original price is struck through beside the computed one. A
				// discount of exactly 0 is then recomputed with a factor of 1.
				if (shop.getIsDiscut() == 1) {//是否有折扣
					price.setText("￥"+CalculationTools.mul(shop.getDiscount(), shop.getPrice()));
					prePrice.setText("￥"+shop.getPrice());
					prePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中滑线
					
					if (shop.getDiscount() == 0) {
						price.setText("￥"+CalculationTools.mul(1, shop.getPrice()));
					}
				}else {
					price.setText("￥"+shop.getPrice());
					prePrice.setVisibility(View.GONE);
				}
		
				
				// Quantity is prefixed with X; for example 3 becomes "X3".
				num.setText("X"+shop.getNum());
				view.setBackgroundColor(context.getResources().getColor(R.color.white));
				//加载图片
				BitmapUtils mBitmapUtils = new BitmapUtils(context);
				// The image loads only when an attachment path exists, using the first
				// '&'-separated segment.
				if (shop.getAttPath() != null) {
					String[] path = shop.getAttPath().split("&");
					// 显示网络请求的图片
					mBitmapUtils.display(image, "http://img.shop.example"+path[0]+"&width=1&height=1");
				}
			}
			else if (shop.getFlag() ==2) {
				view = inflater.inflate(R.layout.text_text_shoppingensure_item,null);
				TextView text1 = (TextView) view.findViewById(R.id.text_text_shoppingensure_name);
				TextView text2 = (TextView) view.findViewById(R.id.text_text_shoppingensure_state);
				
				// A fixed label goes on the left, and the entry's title supplies the delivery
				// method shown on the right.
				text1.setText("配送方式");
				text2.setText(shop.getTitle());
				
			}
			else if (shop.getFlag() ==3) {
				view = inflater.inflate(R.layout.text_edittext_item, null);
				TextView name = (TextView) view.findViewById(R.id.text_edittext_name);
				EditText editext = (EditText) view.findViewById(R.id.text_edittext_edittext);
				if (shop.getTitle()!="") {
					editext.setText(shop.getTitle());
				}
				// Code 1 with group and child positions lets the focus callback tell which entry
				// the text belongs to.
				LocationTag tag = new LocationTag(1, groupPosition, childPosition);
				editext.setTag(tag);
				editext.setOnTouchListener(this);
				editext.setOnFocusChangeListener(this);
			}
		return view;
	}


	/**
	 * A group with a null child list reports 0 children.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return datas.get(groupPosition).getList() == null ? 0 :datas.get(groupPosition).getList().size();
	}


	@Override
	public long getCombinedChildId(long groupId, long childId) {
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
		return groupPosition;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
			// Group rows show only the shop title on a white background, with no checkbox or
			// listener.
			JinHuoCountMessageShop shop = getGroup(groupPosition);
			View view = inflater.inflate(R.layout.image_text_item, null);
			TextView text = (TextView) view.findViewById(R.id.image_text_item_text);
			text.setText(shop.getTitle());
			view.setBackgroundColor(context.getResources().getColor(R.color.white));
		return view;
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

//	接口
	public interface OnBackCall1 {
		/**
		 * onEditFocusChange receives the edit field and whether it gained or lost focus.
		 */
		void onMarkCheck1(View v);
		void onEditFocusChange(View v,boolean hasfocus);
	}


	@Override
	public void onClick(View v) {
		onBackCall.onMarkCheck1(v);
	}


	/**
	 * Returning false leaves the event unconsumed, so the EditText still handles touches and focus
	 * normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}


	/**
	 * Forwards focus changes from the flag-3 edit fields; the view's LocationTag gives its
	 * positions.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		onBackCall.onEditFocusChange(v, hasFocus);	
	}
}
