/*
 * Binds a list of order detail records to rows showing title, price with a currency sign, item
 * count, ship time and a checkbox. Checked state is kept in the adapter, keyed by list position,
 * and is restored each time a row is rebound, so recycled rows show the right state. The adapter
 * is the listener for the checkbox of every bound row: it records the new state under the position
 * stored on the button, then hands the button and state to CallBackClick.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.OrderDetailMessage;

import java.util.ArrayList;

public class ProductOrderAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {
	private ArrayList<OrderDetailMessage> datas;
	private LayoutInflater inflater;
	private Context context;
	private CallBackClick mCallBackClick;
	/**
	 * Positions never set read as false. Keys are positions, not items, so after datas is
	 * reordered or shortened a state stays with the index it was set at.
	 */
	private SparseBooleanArray checkedStates = new SparseBooleanArray();

	public ProductOrderAdapter(ArrayList<OrderDetailMessage> datas,
			Context context, CallBackClick callBackClick) {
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
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are built once and reused; the ViewHolder kept in the view's tag avoids repeating
		// the findViewById lookups on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_order_list_item,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.product_order_list_title);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.product_order_list_checkbox);
			holder.price = (TextView) convertView
					.findViewById(R.id.product_order_list_price);
			holder.time = (TextView) convertView
					.findViewById(R.id.product_order_list_time);
			holder.count = (TextView) convertView
					.findViewById(R.id.product_order_list_count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDetailMessage message = datas.get(position);
		holder.title.setText(message.getGoodsTitle());
		holder.price.setText("￥" + message.getTotalPrice());
		holder.count.setText("个数 X" + message.getNum());
		holder.time.setText("发货时间：" + message.getFhTime());
		// The listener is detached while the row is rebound, and the checked state is restored
		// for this position, so a recycled row never keeps the previous row's checked state.
		holder.checkBox.setOnCheckedChangeListener(null);
		Log.i("aaa", position + "------" + message.getState() + "-------"
				+ message.getPayTypeId());

		LocationTag tag1 = new LocationTag(1, position);
		LocationTag tag2 = new LocationTag(2, position);
		holder.checkBox.setTag(tag1);
		// The position goes in a keyed tag under the checkbox's own id, apart from the plain tag
		// holding the LocationTag; onCheckedChanged reads this keyed tag.
		holder.checkBox.setTag(R.id.product_order_list_checkbox, position);
		holder.checkBox.setChecked(checkedStates.get(position));
		// Attaching after setChecked means restoring the saved state does not reach markClick.
		holder.checkBox.setOnCheckedChangeListener(this);

		return convertView;
	}

	private class ViewHolder {
		TextView time;
		TextView count;
		TextView title;
		TextView price;
		CheckBox checkBox;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Object pos = buttonView.getTag(R.id.product_order_list_checkbox);
		// A button without an Integer position tag is not recorded, but the callback below still
		// runs.
		if (pos instanceof Integer) {
			checkedStates.put((Integer) pos, isChecked);
		}
		// mCallBackClick must be non-null when a change arrives; the receiver gets the button
		// itself and can read its tags.
		mCallBackClick.markClick(buttonView, isChecked);
	}

	public interface CallBackClick {
		public void markClick(CompoundButton buttonView, boolean isChecked);
	}
}
