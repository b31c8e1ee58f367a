/*
 * Binds a list of SurroundObjectMessage entries to list rows. Each row shows a poster photo,
 * title, description, price, distance, an action button and a swipeable picture pager. getView
 * inflates and fills a fresh row from datas at the given position. It tags the tappable views with
 * LocationTag objects, so the single onClick can pass any tap to the caller's CallBackClick. Each
 * row gets its own MyPreViewAdapter, holding page views built from the entry's attached files.
 * Tapping a page opens SurroundWebActivity with extras copied from that entry.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.SurroundObjectMessage;
import com.velvatec.niupai.bean.SurroundPictureMessage;
import com.velvatec.niupai.bean.UserMessage;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.tools.AllDBUtiltools;
import com.velvatec.niupai.tools.CalculationTools;
import com.velvatec.niupai.view.RoundImageView;
import com.velvatec.niupai.view.SurroundViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SurroundProductAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied; rows and pager pages both index into it by list position.
	 */
	private ArrayList<SurroundObjectMessage> datas;
	/**
	 * Overwritten on every getView call, so it only ever holds the files of the row built last.
	 */
	private ArrayList<SurroundPictureMessage> attacheFiles;
	private CallBackClick mCallBackClick;
	/**
	 * Rebuilt on every getView call and handed to that row's pager adapter; the field keeps only
	 * the latest list.
	 */
	private ArrayList<View> mViews;
	private HashMap<String,ArrayList<ImageView>> listMViews;
	private ViewHolder viewHolder;
	private MyPreViewAdapter adapter;
	private int count;
	/**
	 * Keeps the caller's list and callback; the inflater is taken from the given context once.
	 */
	public SurroundProductAdapter(
			ArrayList<SurroundObjectMessage> datas, Context context,
			CallBackClick callbackCleick) {
		super();
		this.datas = datas;
		this.context = context;
		inflater=LayoutInflater.from(context);
		listMViews = new HashMap<String,ArrayList<ImageView>>();
		mCallBackClick = callbackCleick;
	}
	@Override
	public int getCount() {
		// The list must not be null; an empty list yields no rows.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}
	/**
	 * Receives every tapped row view; its LocationTag marks the part: 1 for the button, 2 for text
	 * areas and layout, 3 for the head image.
	 */
	public interface CallBackClick {
		public void markClick(View view);
	}
	@Override
	public View getView(final int position,  View convertView,
			ViewGroup parent) {
		// convertView is never reused: each call creates a new pager adapter and holder and
		// inflates a new row.
		adapter = new MyPreViewAdapter();
		viewHolder = new ViewHolder();
		convertView = inflater.inflate(R.layout.surround_product_item, null);
		viewHolder.title = (TextView) convertView.findViewById(R.id.surround_product_title);
		viewHolder.content = (TextView) convertView.findViewById(R.id.surround_product_content);
		viewHolder.price  = (TextView) convertView.findViewById(R.id.surround_product_price);
		viewHolder.distence = (TextView) convertView.findViewById(R.id.surround_product_distance);
		viewHolder.headView = (RoundImageView) convertView.findViewById(R.id.surround_product_circleImageView);
		viewHolder.viewPager = (SurroundViewPager) convertView.findViewById(R.id.surround_product_viewPager);
		viewHolder.button = (Button) convertView.findViewById(R.id.surround_product_order_button);
		viewHolder.layout1 = (LinearLayout) convertView.findViewById(R.id.surround_product_layout);
		viewHolder.preSale = (ImageView) convertView.findViewById(R.id.surround_product_presale);
		convertView.setTag(viewHolder);
		SurroundObjectMessage entity = datas.get(position);
		final String yhId = entity.getYhId();
		BitmapUtils utils = new BitmapUtils(context);
		ImageView image = new ImageView(context);
		image.setVisibility(View.GONE);
		// This tag is replaced by a LocationTag further down, so the load callback captures
		// headView directly instead of looking it up by tag.
		viewHolder.headView.setTag(yhId);
		// the photo is loaded into a hidden view and then copied to this row's head view
		final RoundImageView headView = viewHolder.headView;
		utils.display(image , "http://app.shop.example/np/restf/np-user-getPhoto?yhId=" + yhId
				+ "&width=1000&height=1000&quality=0.1", new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap,
												BitmapDisplayConfig config, BitmapLoadFrom from) {
						// Only success is handled; on failure the head view keeps whatever the
						// layout gave it.
						headView.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
					}
				});
		
		// Day precision: a start date parses to midnight of that day in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		// Both stay 0 if either date fails to parse, because startTime is set only after both
		// parses succeed; then now < startTime is false and the row shows as on sale.
		long startTime = 0,now = 0;
		viewHolder.preSale.setVisibility(View.GONE);
		// State 10 marks a plain product: the button reflects the favorite flag, and a price of
		// exactly 0.0 shows the negotiable label instead of a number.
		if(entity.getState() == 10){//代表是商品信息
			if(entity.isFavorite()){
				viewHolder.button.setText("已收藏");
			}else{
				viewHolder.button.setText("加入收藏");
			}
			if(entity.getJg()==0.0){
				viewHolder.price.setText("面议");
			}else{
				// Price and unit are joined raw, e.g. jg 12.5 and dw "kg" give "￥12.5/kg".
				viewHolder.price.setText("￥" + entity.getJg() + "/" + entity.getDw());
			}
		}else{
			try {
				Date preTime = format.parse(entity.getStartTime());
				Date endTime = format.parse(entity.getEndTime());
				Calendar ca1 = Calendar.getInstance();
				Calendar ca2 = Calendar.getInstance();
				ca1.setTime(preTime);
				ca2.setTime(endTime);
				startTime = ca1.getTimeInMillis();
				ca2.getTimeInMillis();
				now = System.currentTimeMillis();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A start date tomorrow makes now smaller, so the presale badge shows with the reserve
			// label; a start date of today or earlier shows the buy label.
			if(now < startTime){//预售
				viewHolder.preSale.setVisibility(View.VISIBLE);
				viewHolder.button.setText("俺要预定");
			}else{//已上架
				viewHolder.preSale.setVisibility(View.GONE);
				viewHolder.button.setText("俺要买");
			}
			// Unlike the product branch there is no zero check here, so 0.0 prints as "￥0.0/" plus
			// the unit.
			viewHolder.price.setText("￥" + entity.getJg() + "/" + entity.getDw());
		}
		viewHolder.title.setText(entity.getTitle());
		viewHolder.content.setText(entity.getDiscription());
		// The current user's stored location is read from the local database for every row.
		UserMessage userMessage = AllDBUtiltools.getMessageFromDBUtils(context);
		if(userMessage.getLa() != null && entity.getLa() != null && entity.getLa().length() > 0){
			double myLa = userMessage.getLa();
			double myLo = userMessage.getLo();
			// Double.parseDouble throws on a non-numeric coordinate or a null longitude, which
			// would abort building the row.
			double objectLa = Double.parseDouble(entity.getLa());
			double objectLo = Double.parseDouble(entity.getLo());
			// The double is concatenated unrounded with a "KM" suffix.
			double distance = CalculationTools.gps2m(myLa, myLo, objectLa, objectLo);
			viewHolder.distence.setText("距我：" + distance + "KM");
		}else{
			viewHolder.distence.setText("距我：未知");
		}
		// Short-circuit order checks null and empty before parsing, so only a present latitude is
		// parsed; one that parses to 0 resets the text to unknown.
		if(entity.getLa() == null || entity.getLa().length() == 0 || Double.parseDouble(entity.getLa()) == 0){
			viewHolder.distence.setText("距我：未知");
		}
		// A distance string from the entry overrides both earlier results: "1.2" shows as 1.2
		// followed by KM, while "0" shows unknown.
		if(entity.getDistance() != null){
			if(!entity.getDistance().equals("0")){
				viewHolder.distence.setText("距我：" + entity.getDistance() + "KM");
			}else{
				viewHolder.distence.setText("距我：未知");
			}
		}
		// The first argument separates button, text-area and head-image taps; the second carries
		// the row, so the callback can find the entry.
		LocationTag lt1 = new LocationTag(1, position);
		LocationTag lt2 = new LocationTag(2, position);
		LocationTag lt3 = new LocationTag(3, position);
		viewHolder.button.setTag(lt1);
		viewHolder.title.setTag(lt2);
		viewHolder.price.setTag(lt2);
		viewHolder.distence.setTag(lt2);
		viewHolder.layout1.setTag(lt2);
		viewHolder.content.setTag(lt2);
		viewHolder.headView.setTag(lt3);
		viewHolder.button.setOnClickListener(this);
		viewHolder.title.setOnClickListener(this);
		viewHolder.content.setOnClickListener(this);
		viewHolder.price.setOnClickListener(this);
		viewHolder.distence.setOnClickListener(this);
		viewHolder.headView.setOnClickListener(this);
		// The pager also forwards taps, but no LocationTag is set on it here.
		viewHolder.viewPager.setOnClickListener(this);
		viewHolder.layout1.setOnClickListener(this);
		attacheFiles = new ArrayList<SurroundPictureMessage>();
		// The entry's list replaces the new one at once and must be non-null, since size() is
		// called on it below.
		attacheFiles = entity.getAttacheFiles();
		BitmapUtils mBitmapUtils = new BitmapUtils(context);
		// Row position and id go to the pager adapter before setAdapter; its pages are set only
		// further down.
		adapter.setPosition(position);
		adapter.setId(datas.get(position).getId());
		viewHolder.viewPager.setAdapter(adapter);
		// One Animation instance is started on every page image of this row.
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.surround_item_image);
		mViews = new ArrayList<View>();
		// With no files a single blank page is used; instantiateItem then finds no counter view,
		// but it also skips setting text because the file count is zero.
		if(attacheFiles.size() == 0){
			ImageView view2 = new ImageView(context);
			mViews.add(view2);
		}else{
			for(int i = 0 ; i< attacheFiles.size() ; i++){
				ImageView view = new ImageView(context);
				View layout = inflater.inflate(R.layout.viewpager_image_text, null);
				ImageView  image1= (ImageView) layout.findViewById(R.id.surround_viewpager_image);
				// Unused here; the page counter on this view is filled by instantiateItem.
				TextView textView = (TextView) layout.findViewById(R.id.surround_viewpager_text);
				mBitmapUtils.display(image1,
						"http://app.shop.example" + attacheFiles.get(i).getAttPath() + "&quality=0.5");
				image1.startAnimation(animation);
				image1.setScaleType(ImageView.ScaleType.FIT_XY);
				mViews.add(layout);
			}
		}
		
		count = position;
		// The views arrive after setAdapter, so the notifyDataSetChanged below makes the pager
		// re-read getCount, which returned 0 while views was null.
		adapter.setViews(mViews);
		viewHolder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		adapter.notifyDataSetChanged();
		return convertView;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	/**
	 * pageCount is never assigned in this class.
	 */
	private class ViewHolder{
		TextView title,content,price,distence,pageCount;
		RoundImageView headView;
		SurroundViewPager viewPager;
		Button button;
		ImageView preSale;
		LinearLayout layout1;
	}
	@Override
	public void onClick(View v) {
		// Every tappable row view routes here; the caller tells views apart by their tags.
		mCallBackClick.markClick(v);
	}
	
	/**
	 * One instance per row: position is the row index into datas, and views are that row's page
	 * views.
	 */
	private class MyPreViewAdapter extends PagerAdapter implements View.OnClickListener{
		private int position;

		private ArrayList<View> views;

		private String id;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public ArrayList<View> getViews() {
			return views;
		}
		public void setViews(ArrayList<View> views) {
			this.views = views;
		}
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		@Override
		public int getCount() {
			// Returns 0 until setViews supplies the pages.
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Page views are built up front and reused, so a page is only attached here, never
			// inflated.
			View view = views.get(position);
			view.setOnClickListener(this);
			TextView textView = (TextView) view.findViewById(R.id.surround_viewpager_text);
			if(datas.get(this.position).getAttacheFiles().size()!=0){
				// Shows a 1-based counter, e.g. page index 0 of 3 files reads "1/3".
				textView.setText((position+1)+ "/" + datas.get(this.position).getAttacheFiles().size());
			}
			// The row index is stored on the page so onClick can find the entry to open.
			view.setTag(this.position);
			// A View can have only one parent; a page still held elsewhere is detached first,
			// since addView would throw otherwise.
			if(((ViewGroup)view.getParent())==null){
				container.addView(view);
			}else{
				((ViewGroup)view.getParent()).removeView(view);
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Reads this pager's own views; with a single page the view is kept attached.
			if(views.size() > 1 ){
				container.removeView(views.get(position));
			}
		}
		@Override
		public void onClick(View v) {
			// The row comes from the page tag, while the state check reads this adapter's position
			// field; both are set to the same row index in instantiateItem.
			Intent intent = new Intent();
			int count = (Integer) v.getTag();
			if(datas.get(position).getState() == 10){
				intent.setClass(context, SurroundWebActivity.class);
				intent.putExtra("id", datas.get(count).getId());
				intent.putExtra("title", datas.get(count).getTitle());
				if(datas.get(count).getAttacheFiles().size() == 0 ){
					intent.putExtra("imagePath", "");
				}else{
					// The first file object itself is concatenated here, so the extra holds its
					// toString() text, whereas the other branch passes its getAttPath() value.
					intent.putExtra("imagePath", "" + datas.get(count).getAttacheFiles().get(0));
				}
				if(datas.get(count).getPhone() != null){
					intent.putExtra("phone", datas.get(count).getPhone());
				}else{
					// A missing phone is sent as an empty string, so the extra is always present.
					intent.putExtra("phone", "");
				}
				intent.putExtra("content", datas.get(count).getDiscription());
				intent.putExtra("la", datas.get(count).getLa());
				intent.putExtra("lo", datas.get(count).getLo());
				// Tag 101 marks a product; the other branch sends 100.
				intent.putExtra("tag", 101);
				context.startActivity(intent);
			}else{
				intent.setClass(context, SurroundWebActivity.class);
				intent.putExtra("id", datas.get(count).getId());
				intent.putExtra("title", datas.get(count).getTitle());
				if(datas.get(count).getAttacheFiles().size() == 0 ){
					intent.putExtra("imagePath", "");
				}else{
					intent.putExtra("imagePath", datas.get(count).getAttacheFiles().get(0).getAttPath() + "");
				}
				if(datas.get(count).getPhone() != null){
					intent.putExtra("phone", datas.get(count).getPhone());
				}else{
					intent.putExtra("phone", "");
				}
				intent.putExtra("content", datas.get(count).getDiscription());
				intent.putExtra("la", datas.get(count).getLa());
				intent.putExtra("lo", datas.get(count).getLo());
				intent.putExtra("tag", 100);
				context.startActivity(intent);
			}	
		}
	}

}
