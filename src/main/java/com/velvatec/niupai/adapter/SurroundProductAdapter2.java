/*
 * Builds each row of a product and resource list from a SurroundObjectMessage: avatar, title,
 * description, price, a button whose label depends on the item type and start date, and a
 * ViewPager of the item's pictures. Every getView call inflates a new row, a new ViewHolder and a
 * new MyPreViewAdapter, and keeps the holder, the picture list and the pager adapter in instance
 * fields that the next call overwrites. Taps on the row's parts go to the CallBackClick given at
 * construction. Taps on a picture page open a detail activity directly.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.LocationTag;
import com.velvatec.niupai.bean.SurroundObjectMessage;
import com.velvatec.niupai.bean.SurroundPictureMessage;
import com.velvatec.niupai.resource.ResourceWebActivity;
import com.velvatec.niupai.surround.SurroundWebActivity;
import com.velvatec.niupai.view.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 周边产品列表加载的adapter
 */
public class SurroundProductAdapter2 extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Kept by reference and read by position on each call, so the caller's changes appear after
	 * notifyDataSetChanged; MyPreViewAdapter.onClick also indexes into it.
	 */
	private ArrayList<SurroundObjectMessage> datas;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced on every getView call, so it only refers to the row being built at that moment.
	 */
	private ViewHolder viewHolder;// 临时变量 为每一个item 加载一个布局
	private ArrayList<ImageView> mViews;// 为每一个ViewPager加载一些ImageView
	private ArrayList<SurroundPictureMessage> attacheFiles;
	/**
	 * Set to the position of the most recently built row; the page change listeners of all rows
	 * read this one field, as they read attacheFiles.
	 */
	private int count;
	/**
	 * Maps the row position, as a string, to that row's page images; building the same position
	 * again replaces the earlier list.
	 */
	private HashMap<String, ArrayList<ImageView>> listMViews;
	private MyPreViewAdapter adapter;
	/**
	 * Must not be null, because onClick calls it for every tap on a row part.
	 */
	private CallBackClick mCallBackClick;

	/**
	 * 把子窗体的点击事件交给调用者处理
	 */
	public interface CallBackClick {
		/**
		 * The view passed in carries the LocationTag set in getView; the view pager carries none.
		 */
		public void markClick(View v);
	}

	public SurroundProductAdapter2(ArrayList<SurroundObjectMessage> datas,
			Context context, CallBackClick callbackCleick) {

		this.datas = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
		listMViews = new HashMap<String, ArrayList<ImageView>>();
		mCallBackClick = callbackCleick;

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
	public View getView(final int position, View view, ViewGroup arg2) {
		// convertView is never reused: every call inflates a fresh layout and builds a fresh pager
		// adapter, so rows share no views with one another.
		adapter = new MyPreViewAdapter();
		viewHolder = new ViewHolder();
		view = inflater.inflate(R.layout.surround_product_item, null);
		viewHolder.title = (TextView) view
				.findViewById(R.id.surround_product_title);
		viewHolder.content = (TextView) view
				.findViewById(R.id.surround_product_content);
		viewHolder.price = (TextView) view
				.findViewById(R.id.surround_product_price);
		viewHolder.distence = (TextView) view
				.findViewById(R.id.surround_product_distance);
		viewHolder.headView = (CircleImageView) view
				.findViewById(R.id.surround_product_circleImageView);
		viewHolder.viewPager = (ViewPager) view
				.findViewById(R.id.surround_product_viewPager);
		viewHolder.button = (Button) view
				.findViewById(R.id.surround_product_order_button);
		viewHolder.layout1 = (LinearLayout) view
				.findViewById(R.id.surround_product_layout);
		viewHolder.preSale = (ImageView) view
				.findViewById(R.id.surround_product_presale); // 预售的标签
		// 把ViewHolder 存进View中
		view.setTag(viewHolder);
		final SurroundObjectMessage message = datas.get(position);
		Log.i("aaa", position + "----position");
		Log.i("aaa", message.getTitle() + "----message.getTitle()");
		String headPath = message.getYhId();
		// The avatar URL carries the poster's yhId and asks for a 1000 by 1000 picture.
		BitmapUtils utils = new BitmapUtils(context);
		utils.display(
				viewHolder.headView,
				"http://app.shop.example/np/restf/np-user-getPhoto?yhId=" + headPath
						+ "&width=1000&height=1000");

		/**
		 * 判断预售标签 是否要显示 要设置时间 设置按钮内容
		 * */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// These stay 0 if either date fails to parse; the comparison below is then 0 < 0, which is
		// false, so the item shows as on sale with 俺要买.
		double longTime1 = 0;
		double longTime2 = 0;
		double longTime3 = 0;

		// Hidden first, so only a product whose start time is still ahead turns it on.
		viewHolder.preSale.setVisibility(View.GONE);

		// State 10 marks a resource, whose button shows one of the two favorite labels; any other
		// state is treated as a product.
		if (message.getState() == 10) {
			// 说明是资源
			if (message.isFavorite()) {
				viewHolder.button.setText("已收藏");
			} else {
				viewHolder.button.setText("加入收藏");
			}
		} else {
			// 说明是商品
			Date ksrq;
			try {
				// Dates are parsed with yyyy-MM-dd, so the start is midnight local time of that
				// day. On the start day the current time is already past it and the button reads
				// 俺要买; one day earlier it reads 俺要预定 and the presale mark shows.
				ksrq = sdf.parse(message.getStartTime());
				Date jsrq = sdf.parse(message.getEndTime());
				Calendar kDate = Calendar.getInstance();
				Calendar jDate = Calendar.getInstance();
				kDate.setTime(ksrq);
				jDate.setTime(jsrq);

				longTime1 = kDate.getTimeInMillis();
				longTime2 = jDate.getTimeInMillis();
				longTime3 = System.currentTimeMillis();
				Log.i("aaa", position + "开始时间====" + kDate.getTimeInMillis());
				Log.i("aaa", position + "结束时间====" + jDate.getTimeInMillis());
				Log.i("aaa", position + "现在时间====" + longTime3);

			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (longTime3 < longTime1) {
				viewHolder.preSale.setVisibility(View.VISIBLE);
				viewHolder.button.setText("俺要预定");
			} else {
				viewHolder.preSale.setVisibility(View.GONE);

				viewHolder.button.setText("俺要买");
			}
		}

		viewHolder.title.setText(message.getTitle());
		viewHolder.content.setText(message.getDiscription());
		// For example, a price of 12.5 with unit kg shows as ￥12.5/kg.
		viewHolder.price.setText("￥" + message.getJg() + "/" + message.getDw());

		/**
		 * 往每个子窗体设置标记
		 */
		LocationTag tag1 = new LocationTag(1, position);
		LocationTag tag2 = new LocationTag(2, position);
		LocationTag tag3 = new LocationTag(3, position);
		// The first LocationTag value separates the button (1), the text area and layout (2) and
		// the avatar (3). The second value is the row position, so the view passed to markClick
		// tells which part of which row was tapped.
		viewHolder.button.setTag(tag1);
		viewHolder.title.setTag(tag2);
		viewHolder.content.setTag(tag2);
		viewHolder.price.setTag(tag2);
		viewHolder.distence.setTag(tag2);
		viewHolder.layout1.setTag(tag2);
		viewHolder.headView.setTag(tag3);

		/**
		 * 每个子窗体注册点击事件
		 */
		viewHolder.button.setOnClickListener(this);
		viewHolder.title.setOnClickListener(this);
		viewHolder.content.setOnClickListener(this);
		viewHolder.price.setOnClickListener(this);
		viewHolder.distence.setOnClickListener(this);
		viewHolder.headView.setOnClickListener(this);
		viewHolder.viewPager.setOnClickListener(this);
		viewHolder.layout1.setOnClickListener(this);

		// 获得网络上的图片连接用来装配ViewPager
		attacheFiles = new ArrayList<SurroundPictureMessage>();
		// The message's list replaces the empty one just created; it must not be null, since
		// size() is read right after.
		attacheFiles = message.getAttacheFiles();
		Log.i("aaa", attacheFiles.size() + "----adapter中的图片数量");

		// 加载ViewPager
		BitmapUtils mBitmapUtils = new BitmapUtils(context);
		Log.i("aaa", attacheFiles.size() + "=attacheFiles---------");

		// The pager adapter keeps the row position and item id, and its pages carry that position
		// as their tag for the detail click.
		adapter.setPosition(position);
		adapter.setId(datas.get(position).getId());
		viewHolder.viewPager.setAdapter(adapter);
		mViews = new ArrayList<ImageView>();

		// With no pictures, one placeholder image fills the pager, so it still shows a single
		// page.
		if (attacheFiles.size() == 0) {
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(R.drawable.ic_launcher);
			mViews.add(imageView);
		} else {
			Log.i("aaa", position + "===" + attacheFiles.size() + "====");

			for (int i = 0; i < attacheFiles.size(); i++) {
				Log.i("aaa", position + "===" + attacheFiles.size() + "===="
						+ attacheFiles.get(i).getPath() + "");
				ImageView imageView = new ImageView(context);
				// Each picture URL is the host followed by the attachment's relative path.
				mBitmapUtils.display(imageView, "http://app.shop.example"
						+ attacheFiles.get(i).getAttPath());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mViews.add(imageView);
			}

		}

		Log.i("aaa", listMViews.size() + "-----listMviews");
		count = position;
		// 把ViewPager的集合存到一个listMviews中
		adapter.setViews(mViews);
		// Stored under the position string, for example "3" for the fourth row.
		listMViews.put(position + "", mViews);

		viewHolder.viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						Log.i("aaa", "count=" + count + ",size()="
								+ attacheFiles.size());
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		// The pager adapter's views were set after it was attached, so this makes the pager read
		// getCount again from the filled list.
		adapter.notifyDataSetChanged();

		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Holds references for the row being built; it is stored as the row's tag, but getView never
	 * reads it back.
	 */
	private class ViewHolder {
		TextView title; // 发布资源的名称
		TextView content; // 发布资源的内容
		TextView price; // 发布资源的价格
		TextView distence; // 发布资源的位置距离
		CircleImageView headView; // 发布资源个人头像
		ViewPager viewPager; // 图片滚动条
		Button button; // 下单按钮 或者收藏按钮
		LinearLayout layout1;// 用来设置点击事件
		ImageView preSale; // 预售图片
	}

	/**
	 * 为ViewPager 加载内容
	 */
	private class MyPreViewAdapter extends PagerAdapter implements
			View.OnClickListener {
		/**
		 * The pages of one row; instantiateItem and destroyItem index into this list directly.
		 */
		private ArrayList<ImageView> views;
		private String id;
		/**
		 * The row's position in the outer list, used both as the page tag and to pick the item
		 * opened on click.
		 */
		private int position;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public ArrayList<ImageView> getViews() {
			return views;
		}

		public void setViews(ArrayList<ImageView> views) {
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
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself, so a page matches its key by identity.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// The default result is POSITION_UNCHANGED, so a data change does not recreate
			// existing pages.
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView objects are handed out again whenever a page is recreated.
			ImageView imageView = views.get(position);
			imageView.setOnClickListener(this);
			imageView.setTag(this.position);
			// A view can have only one parent, so an image still attached elsewhere is detached
			// first; otherwise addView would throw.
			if (imageView.getParent() == null) {
				container.addView(imageView);
			} else {
				((ViewGroup) imageView.getParent()).removeView(imageView);
				container.addView(imageView);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Reads this pager's own views; with a single page the view is kept attached.
			if (views.size() > 1) {
				container.removeView(views.get(position));
			}
		}

		/**
		 * 点击子项跳转到商品详情页或者资源详情页
		 */
		@Override
		public void onClick(View v) {
			Log.i("aaa", "我要跳到详情页。。。。。position == " + position);
			Log.i("aaa", "我要跳到详情页。。。datas.size == " + datas.size());
			Intent intent = new Intent();
			// The page tag is the row position set in instantiateItem, so a and position hold the
			// same value here.
			int a = (Integer) v.getTag();

			// State 10 opens the resource page with tag 10; any other state opens the product page
			// with tag 100. Both pass the item id.
			if (datas.get(position).getState() == 10) {
				intent.setClass(context, ResourceWebActivity.class);
				intent.putExtra("id", datas.get(a).getId());
				intent.putExtra("tag", 10);
				context.startActivity(intent);
			} else {
				intent.setClass(context, SurroundWebActivity.class);
				intent.putExtra("id", datas.get(a).getId());
				intent.putExtra("tag", 100);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 每个子窗体中按钮的点击事件
	 */
	@Override
	public void onClick(View arg0) {
		// Every tapped row part, the pager included, reaches the caller through this single
		// callback.
		mCallBackClick.markClick(arg0);
		Log.i("aaa", "------");
	}
}
