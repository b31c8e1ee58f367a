/*
 * Lists saved delivery addresses and reports which action a user tapped on a row. getView reuses
 * rows through a view holder, shows name, phone and the district joined to the detailed address,
 * and marks the default address with its own image. The set-default, edit and delete controls each
 * come as an image and a text; both members of a pair get the same LocationTag, with code 1, 2 or
 * 3 and the row position, and this adapter as click listener. onClick forwards the view to
 * CallBackClick, which reads the tag to decide what to do.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.LocationManageMessage;
import com.velvatec.niupai.bean.LocationTag;

import java.util.ArrayList;

public class LocationManagerAdapter extends BaseAdapter implements View.OnClickListener{
	
	private ArrayList<LocationManageMessage> data;
	private Context context;
	private LayoutInflater inflater;
	private CallBackClick mCallBackClick;
	private LocationTag mLocationTag;
	
	public LocationManagerAdapter(ArrayList<LocationManageMessage> data,Context context,CallBackClick callBackClick){
		this.data = data;
		this.context = context;
		inflater  = LayoutInflater.from(context);
		mCallBackClick = callBackClick;
	}
	
		@Override
		public int getCount() {
			return data.size();
		}
	
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Children are looked up only when a row is first inflated; a recycled row brings its
			// holder in its tag.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.adress_manager_item, null);
				holder = new ViewHolder();
				//从view中获得控件的实例
				holder.name = (TextView) convertView.findViewById(R.id.location_manager_item_name);
				holder.phone = (TextView) convertView.findViewById(R.id.location_manager_item_phonenumb);
				holder.location = (TextView) convertView.findViewById(R.id.location_manager_item_location);
				holder.defaultText = (TextView) convertView.findViewById(R.id.location_manager_item_isdefaulttext);
				holder.deleteText = (TextView) convertView.findViewById(R.id.location_manager_item_deleteText);
				holder.editText = (TextView) convertView.findViewById(R.id.location_manager_item_editText);
				
				holder.defaultImage = (ImageView) convertView.findViewById(R.id.location_manager_item_isdefault);
				holder.editImage = (ImageView) convertView.findViewById(R.id.location_manager_item_editImage);
				holder.deleteImage = (ImageView) convertView.findViewById(R.id.location_manager_item_deleteImage);
				convertView.setTag(holder);	
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			LocationManageMessage bean = data.get(position);
			
			//判断当前地址是否为默认地址
			if(bean.getIsEnable()==0){
				// An isEnable of 0 shows the not-default image; any other value shows the default
				// mark.
				holder.defaultImage.setBackgroundResource(R.drawable.location_manager_undefault);
			}else{
				holder.defaultImage.setBackgroundResource(R.drawable.image_ensure);
			}
	
			holder.name.setText(bean.getShrName());
			holder.phone.setText(bean.getShrPhone());
			// District and detailed address are joined with no separator.
			holder.location.setText(bean.getDistrictName()+bean.getShrXxdz());
			
			//为这个item的布局中的控件指定tag标记
			LocationTag lt1 = new LocationTag(1, position);
			// Retagging on every bind keeps recycled views current: a view that showed row 7 and
			// now shows row 2 reports position 2.
			LocationTag lt2 = new LocationTag(2,position);
			LocationTag lt3 = new LocationTag(3,position);
			
			holder.defaultImage.setTag(lt1);
			holder.defaultText.setTag(lt1);
			holder.defaultImage.setOnClickListener(this);
			holder.defaultText.setOnClickListener(this);
			
			holder.editImage.setTag(lt2);
			holder.editText.setTag(lt2);
			holder.editImage.setOnClickListener(this);
			holder.editText.setOnClickListener(this);
			
			holder.deleteImage.setTag(lt3);
			holder.deleteText.setTag(lt3);
			holder.deleteImage.setOnClickListener(this);
			holder.deleteText.setOnClickListener(this);
			return convertView;
		}
	
		private class ViewHolder{
					private TextView name;
					private TextView phone;
					private TextView location;
					private TextView defaultText;
					private TextView editText;
					private TextView deleteText;
					private ImageView defaultImage;
					private ImageView editImage;
					private ImageView deleteImage;	
		}

		/**
		 * No action is taken here; the callback decides from the view's tag.
		 */
		@Override
		public void onClick(View v) {
			mCallBackClick.markClick(v);
		}
	
	public interface CallBackClick{
		void markClick(View v);//回调被点击的控件v
		
	}
}
