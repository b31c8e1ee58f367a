/*
 * Binds product rows to a recycled item layout and routes every click back to the hosting screen.
 * getView fills a view holder with image, texts, prices, delivery icons and a quantity counter,
 * then tags each clickable child with a LocationTag holding an action code and the row position.
 * onClick only forwards the clicked view to the OnBackCall1 callback, which can read the tag to
 * tell minus (1), plus (2) or any other part of the row (3), and which item it belongs to. Counts
 * are read from the shared list on each bind, so changing an item's count and redrawing updates
 * its counter.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.JinHuoProductMessage;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.tools.CalculationTools;

import java.util.ArrayList;

public class JinHuoProductAdapter extends BaseAdapter implements View.OnClickListener{
	
	private ArrayList<JinHuoProductMessage> datas;//数据集合
	private Context context;//上下文对象
	private LayoutInflater inflater;//布局转换
	private OnBackCall1 onBackCall;//自定义的回调接口
	
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param datas 数据集合
	 * @param onBackCall 自定义的回调接口实现
	 */
	public JinHuoProductAdapter(Context context,ArrayList<JinHuoProductMessage> datas,OnBackCall1 onBackCall) {
		this.context = context;
		this.datas = datas;
		this.onBackCall = onBackCall;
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
		ViewHolder viewHolder ;
		
		// Child views are looked up once per new row; later binds reuse the holder stored in the
		// row's tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.jinhuo_product_item, null);
			viewHolder.mHead = (ImageView) convertView.findViewById(R.id.jinhuo_product_item_image);
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.jinhuo_product_item_title);
			viewHolder.mContent = (TextView) convertView.findViewById(R.id.jinhuo_product_item_content);
			viewHolder.mZiTi = (ImageView) convertView.findViewById(R.id.jinhuo_product_item_ziti);
			viewHolder.mPeiSon = (ImageView) convertView.findViewById(R.id.jinhuo_product_item_peisong);
			viewHolder.mTongCheng = (ImageView) convertView.findViewById(R.id.jinhuo_product_item_tongcheng);
			viewHolder.mKuaiDi = (ImageView) convertView.findViewById(R.id.jinhuo_product_item_kuaidi);
			viewHolder.mPrice = (TextView) convertView.findViewById(R.id.jinhuo_product_item_price);
			viewHolder.mPrePrice = (TextView) convertView.findViewById(R.id.jinhuo_product_item_pre_price);
			viewHolder.mAdd = (ImageButton) convertView.findViewById(R.id.jinhuo_product_item_add);
			viewHolder.mNum = (TextView) convertView.findViewById(R.id.jinhuo_product_item_num);
			viewHolder.mSub = (ImageButton) convertView.findViewById(R.id.jinhuo_product_item_sub);
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		JinHuoProductMessage bean = datas.get(position);


		// The image source is the first '&'-separated piece of the attachment path, appended to a
		// fixed host with width and height parameters; a path without '&' is used whole.
		BitmapUtils mBitmapUtils = new BitmapUtils(context);
		String path[] = bean.getAttPath().split("&");


		mBitmapUtils.display(viewHolder.mHead, "http://mall.example"+path[0]+"&width=1&height=1");
		viewHolder.mTitle.setText(bean.getTitle());
		viewHolder.mContent.setText(bean.getDiscription());
		// The list price is shown struck through, while the current price is the result of
		// CalculationTools.mul on discount and price, followed by '/' and the unit.
		viewHolder.mPrePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.mPrePrice.setText("￥"+bean.getPrice());
		viewHolder.mPrice.setText("￥"+CalculationTools.mul(bean.getDiscut(),bean.getPrice())+"/"+bean.getDw());

		viewHolder.mNum.setText(bean.getNumCount()+"");
		// With a count of 0 only the plus button shows; any other count also shows the minus
		// button and the number.
		if(bean.getNumCount()==0){
			viewHolder.mSub.setVisibility(View.GONE);
			viewHolder.mNum.setVisibility(View.GONE);
		}else{
			viewHolder.mSub.setVisibility(View.VISIBLE);
			viewHolder.mNum.setVisibility(View.VISIBLE);
		}
		//配送方式
		if(bean.getIsZiTi()==1){
			// Each delivery icon shows only when its flag is exactly 1; every other value hides it
			// with GONE. Both branches are needed because a recycled row still holds the previous
			// item's visibility.
			viewHolder.mZiTi.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mZiTi.setVisibility(View.GONE);
		}
		if(bean.getIsPeiSong()==1){
			viewHolder.mPeiSon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mPeiSon.setVisibility(View.GONE);
		}
		if(bean.getIsTongCheng()==1){
			viewHolder.mTongCheng.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mTongCheng.setVisibility(View.GONE);
		}
		if(bean.getIsKuaiDi()==1){
			viewHolder.mKuaiDi.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mKuaiDi.setVisibility(View.GONE);
		}
		
		/**********为这个item的布局中的控件指定tag标记*********************/
		LocationTag lt1 = new LocationTag(1, position);
		// Tags are set again on every bind because a recycled view still carries the position of
		// the row it last showed.
		LocationTag lt2 = new LocationTag(2,position);
		LocationTag lt3 = new LocationTag(3,position);
		
		viewHolder.mHead.setTag(lt3);
		viewHolder.mTitle.setTag(lt3);
		viewHolder.mContent.setTag(lt3);
		viewHolder.mZiTi.setTag(lt3);
		viewHolder.mPeiSon.setTag(lt3);
		viewHolder.mTongCheng.setTag(lt3);
		viewHolder.mKuaiDi.setTag(lt3);
		viewHolder.mPrice.setTag(lt3);
		viewHolder.mPrePrice.setTag(lt3);
		
		viewHolder.mHead.setOnClickListener(this);
		viewHolder.mTitle.setOnClickListener(this);
		viewHolder.mContent.setOnClickListener(this);
		viewHolder.mZiTi.setOnClickListener(this);
		viewHolder.mPeiSon.setOnClickListener(this);
		viewHolder.mTongCheng.setOnClickListener(this);
		viewHolder.mKuaiDi.setOnClickListener(this);
		viewHolder.mPrice.setOnClickListener(this);
		viewHolder.mPrePrice.setOnClickListener(this);
		
		viewHolder.mSub.setTag(lt1);
		viewHolder.mAdd.setTag(lt2);	
		viewHolder.mAdd.setOnClickListener(this);
		viewHolder.mSub.setOnClickListener(this);
		
		return convertView;
	}

	private class ViewHolder{
		ImageView mHead;
		TextView mTitle;
		TextView mContent;
		ImageView mZiTi;
		ImageView mPeiSon;
		ImageView mTongCheng;
		ImageView mKuaiDi;
		TextView mPrice;
		TextView mPrePrice;
		ImageButton mAdd;
		TextView mNum;
		ImageButton mSub;
	}
	
	/**
	 * A null callback passed to the constructor makes any click throw here.
	 */
	@Override
	public void onClick(View v) {
		//通过onBackCall回调把被点击的控件传出去
		onBackCall.onMarkCheck1(v);	
	}

	/**
	 * 自定义的点击事件回调接口
	 * 实现该接口来获取点击事件源
	 */
	public interface OnBackCall1{
		void onMarkCheck1(View v);
	}

}
