/*
 * Base for single-text lists. A subclass supplies only name(T); this class holds the list,
 * recycles rows with a holder kept in the view tag, and puts each entry's name into the row's text
 * view. The list is the caller's own, so changes show after notifyDataSetChanged.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvatec.niupai.R;

import java.util.ArrayList;

/**
 * One row per entry of a list, showing the name its subclass gives for the entry.
 */
public abstract class NameListAdapter<T> extends BaseAdapter {
	private ArrayList<T> datas;
	private LayoutInflater inflater;

	public NameListAdapter(ArrayList<T> datas, Context context) {
		this.datas = datas;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.text_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// name is called on each bind, not cached; a null name shows an empty row.
		holder.name.setText(name(datas.get(position)));
		return convertView;
	}

	/**
	 * Called with the entry at the bound position and returns the row's text.
	 */
	protected abstract String name(T entry);

	private class ViewHolder {
		private TextView name;
	}
}
