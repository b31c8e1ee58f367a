/*
 * Rows are recycled through a ViewHolder kept in each row view's tag. Each bind fills the title,
 * the distance text and a count badge, and starts a BitmapUtils load of the head image. The
 * position field picks the single marked row: white with its marker shown, while the others are
 * grey. The data list is the caller's own, so the caller must call notifyDataSetChanged after
 * changing it or after setPosition.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.SurroundShopMessage;

import java.util.ArrayList;

/**
 * 进货的授权店列表: head, name, distance and the count of its goods in the cart; the shop whose
 * goods are shown is marked.
 */
public class JinHuoShopAdapter extends BaseAdapter {
	private ArrayList<SurroundShopMessage> datas;
	private LayoutInflater inflater;
	private BitmapUtils mBitmapUtils;
	/**
	 * Index in datas of the marked shop; the screen first shows shop 0's goods.
	 */
	private int position = 0;

	public JinHuoShopAdapter(Context context, ArrayList<SurroundShopMessage> datas) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
		mBitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Only stores the index and does not refresh; the caller must notify for the marker to move,
	 * and an index outside the list marks no row.
	 */
	public void setPosition(int position) {
		this.position = position;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.jinhuo_shop_litem, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.jinhuo_shop_item_head);
			holder.title = (TextView) convertView.findViewById(R.id.jinhuo_shop_item_title);
			holder.distance = (TextView) convertView.findViewById(R.id.jinhuo_shop_item_distance);
			holder.count = (TextView) convertView.findViewById(R.id.jinhuo_shop_item_count);
			holder.positionTag = convertView.findViewById(R.id.jinhuo_shop_item_position_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SurroundShopMessage shop = datas.get(position);
		holder.title.setText(shop.getTitle());
		// JinHuoActivity keeps the distance in regionName and the seller's yhId in photoPath.
		holder.distance.setText(shop.getRegionName());
		// The placeholder is set before each load, so a recycled row never keeps the previous
		// shop's head while the new image arrives.
		holder.head.setImageResource(R.drawable.user_head);
		mBitmapUtils.display(holder.head, "http://app.shop.example/np/restf/np-user-getPhoto?yhId="
				+ shop.getPhotoPath() + "&width=1000&height=1000&quality=0.1");
		// Zero or below hides the badge; for example, a count of 3 shows "3".
		if (shop.getCount() > 0) {
			holder.count.setText(shop.getCount() + "");
			holder.count.setVisibility(View.VISIBLE);
		} else {
			holder.count.setVisibility(View.GONE);
		}
		// The parameter hides the field here; this.position is the marked index.
		if (position == this.position) {
			holder.positionTag.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(Color.WHITE);
		} else {
			// INVISIBLE instead of GONE keeps the marker's space in the row.
			holder.positionTag.setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		}
		return convertView;
	}

	/**
	 * Made once per inflated row and stored in the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {
		private ImageView head;
		private TextView title;
		private TextView distance;
		private TextView count;
		private View positionTag;
	}
}
