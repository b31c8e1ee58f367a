/*
 * Binds a two-level shopping cart list. Each group is a shop entry with a checkbox, and each child
 * is one item row with title, content, price, quantity, image, delivery-mode icons, a checkbox and
 * minus/plus buttons. Every interactive view gets a LocationTag holding an action code plus its
 * group and child positions. All clicks go to one OnBackCall1 callback, which can read that tag to
 * act on the matching entry in datas.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.JinHuoCountMessageShop;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.tools.CalculationTools;

import java.util.ArrayList;

public class ShoppingCarNewAdapter implements ExpandableListAdapter,View.OnClickListener
{
	private Context context;
	/**
	 * The outer list holds the groups, and each group's getList() holds its children. Every getter
	 * reads this list, so after setDatas all later calls use the new one.
	 */
	private ArrayList<JinHuoCountMessageShop> datas;
	private LayoutInflater inflater;
	/**
	 * Receives every click from both group and child views.
	 */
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


	/**
	 * The inflater is built from this context once; setContext later changes the context used for
	 * colors and images but not this inflater.
	 */
	public ShoppingCarNewAdapter(Context context, ArrayList<JinHuoCountMessageShop> datas,OnBackCall1 onBackCall) {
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


	/**
	 * Assumes the group's child list is non-null. The list only asks for positions below
	 * getChildrenCount, which reports 0 for a null list.
	 */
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
		
		// Inflates a new item row, fills it from the child entry, then tags its controls so the
		// shared onClick callback can identify them.
		final JinHuoCountMessageShop jin = getChild(groupPosition, childPosition);
		View view = inflater.inflate(R.layout.shopping_cart_list_more, null);
		TextView title = (TextView) view.findViewById(R.id.shopping_more_item_title);
		TextView content = (TextView) view.findViewById(R.id.shopping_more_item_content);
		TextView price = (TextView) view.findViewById(R.id.shopping_more_item_price);
		TextView prePrice = (TextView) view.findViewById(R.id.shopping_more_item_pre_price);
		TextView num = (TextView) view.findViewById(R.id.shopping_more_item_num);
		ImageView image = (ImageView) view.findViewById(R.id.shopping_more_item_image);
		ImageButton sub = (ImageButton) view.findViewById(R.id.shopping_more_item_sub);
		ImageButton add = (ImageButton) view.findViewById(R.id.shopping_more_item_add);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.shopping_more_item_checkbox);
		ImageView ziTi = (ImageView) view.findViewById(R.id.shopping_more_item_ziti);
		ImageView peisong = (ImageView) view.findViewById(R.id.shopping_more_item_peisong);
		ImageView tcDelivery = (ImageView) view.findViewById(R.id.shopping_more_item_tongcheng);
		ImageView qgdelivery = (ImageView) view.findViewById(R.id.shopping_more_item_kuaidi);
		
		
		title.setText(jin.getTitle());
		content.setText(jin.getContent());
		// With isDiscut 1, the main price shows what CalculationTools.mul returns for discount and
		// price, and the original price is struck through. Otherwise only the plain price shows
		// and the old-price view is hidden.
		if (jin.getIsDiscut() == 1) {// 判断是否有折扣
			price.setText("￥"+CalculationTools.mul(jin.getDiscount(), jin.getPrice()));
			prePrice.setText("￥"+jin.getPrice());
			prePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线
		}else {
			price.setText("￥"+jin.getPrice());
			prePrice.setVisibility(View.GONE);
		}
		// Appending an empty string turns the numeric quantity into text; passing an int straight
		// to setText would be read as a string resource id.
		num.setText(jin.getNum()+"");
		view.setBackgroundColor(context.getResources().getColor(R.color.white));
		BitmapUtils mBitmapUtils = new BitmapUtils(context);
		// The image loads only when an attachment path exists, and only the first '&'-separated
		// segment of it is used.
		if (jin.getAttPath() != null) {
			String []path = jin.getAttPath().split("&");
			// 显示网络请求的图片
			mBitmapUtils.display(image, "http://img.shop.example"+path[0]+"&width=1&height=1");
		}
		// Only flag 1 checks the item; any other value, such as 0 or 2, leaves it unchecked.
		if (jin.getFlag()==1) {
			checkBox.setChecked(true);
		}else {
			checkBox.setChecked(false);
		}
		// Each delivery icon is visible only when its matching field equals 1.
		if (jin.getIsZiTi() == 1) {
			ziTi.setVisibility(View.VISIBLE);
		}else {
			ziTi.setVisibility(View.GONE);
		}
		if (jin.getIsPeiSong() == 1) {
			peisong.setVisibility(View.VISIBLE);
		}else {
			peisong.setVisibility(View.GONE);
		}
		if (jin.getIsTongCheng() == 1) {
			tcDelivery.setVisibility(View.VISIBLE);
		}else {
			tcDelivery.setVisibility(View.GONE);
		}
		if (jin.getIsQuanGuo() == 1) {
			qgdelivery.setVisibility(View.VISIBLE);
		}else {
			qgdelivery.setVisibility(View.GONE);
		}
		// Action codes: 1 for the minus button, 2 for the plus button, 3 for the item checkbox,
		// and 5 for image, title, content and price. Code 4 is used by the group checkbox.
		LocationTag tag1 = new LocationTag(1, groupPosition, childPosition);
		LocationTag tag2 = new LocationTag(2, groupPosition, childPosition);
		LocationTag tag3 = new LocationTag(3, groupPosition, childPosition);
		LocationTag tag5 = new LocationTag(5, groupPosition, childPosition);
		image.setTag(tag5);
		title.setTag(tag5);
		content.setTag(tag5);
		price.setTag(tag5);
		
		image.setOnClickListener(this);
		title.setOnClickListener(this);
		content.setOnClickListener(this);
		price.setOnClickListener(this);
		
		
		sub.setTag(tag1);
		add.setTag(tag2);
		checkBox.setTag(tag3);
		
		sub.setOnClickListener(this);
		add.setOnClickListener(this);
		checkBox.setOnClickListener(this);
		return view;
	}


	/**
	 * A group whose child list is null reports 0 children and expands to nothing.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return datas.get(groupPosition).getList() == null? 0 : datas.get(groupPosition).getList().size();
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

		// A group is checked for any flag other than 0, while a child is checked only for flag 1.
		// A group with flag 2 shows checked, but a child with flag 2 shows unchecked.
		JinHuoCountMessageShop shop = getGroup(groupPosition);
		View view = inflater.inflate(R.layout.item_checkbox_text, null);
		TextView title = (TextView) view.findViewById(R.id.item_chackbox_text_text);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.item_chackbox_text_box);
		
		title.setText(getGroup(groupPosition).getTitle());
		view.setBackgroundColor(context.getResources().getColor(R.color.white));
		if (shop.getFlag() == 0) {
			checkbox.setChecked(false);
		}else {
			checkbox.setChecked(true);
		}
		// Code 4 with only a group position marks the shop checkbox.
		LocationTag tag4 = new LocationTag(4, groupPosition);
		checkbox.setTag(tag4);
		checkbox.setOnClickListener(this);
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


	/**
	 * The callback gets the clicked view itself, not positions; positions come from its
	 * LocationTag.
	 */
	@Override
	public void onClick(View v) {
			onBackCall.onMarkCheck1(v);
		
	}

	
	public interface OnBackCall1
	{
		void onMarkCheck1(View v);
	}
}
