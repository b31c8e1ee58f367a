/*
 * Fills a list of shop cards from SurroundShopMessage items and reuses recycled rows through a
 * ViewHolder stored as the row tag. Each card gets a background picked by position, the shop's
 * title, phone and region, an avatar loaded asynchronously, and certification badges turned on by
 * tag name. Because rows are recycled, each call first resets the avatar and all badges and then
 * applies the current shop. The avatar callback checks that the row still shows the same shop
 * before it sets the bitmap.
 */
package com.velvatec.niupai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.velvatec.niupai.R;
import com.velvatec.niupai.bean.SurroundShopMessage;
import com.velvatec.niupai.bean.SurroundShopTagsMessage;
import com.velvatec.niupai.view.RoundImageView;

import java.util.ArrayList;

/**
 * 进货易的商圈适配器
 */
public class SurroundShopAdapter extends BaseAdapter {
	private ArrayList<SurroundShopMessage> datas;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Points at the holder of the row bound most recently; the avatar callback captures its own
	 * copy instead of reading this field.
	 */
	private ViewHolder viewHolder = null;
	// 背景色数组
	int[] background = new int[] { R.drawable.surround_shop_background1,
			R.drawable.surround_shop_background2,
			R.drawable.surround_shop_background3,
			R.drawable.surround_shop_background4,
			R.drawable.surround_shop_background5,
			R.drawable.surround_shop_background6, };

	public SurroundShopAdapter(ArrayList<SurroundShopMessage> datas,
			Context context) {
		this.datas = datas;
		this.context = context;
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
		// A new row is inflated only when the list has none to recycle; otherwise the holder saved
		// in its tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.surround_shopping_item,
					null);
			viewHolder.backGround = (FrameLayout) convertView
					.findViewById(R.id.surround_shop_background); // 背景色
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.surround_shop_title); // 进货易名称
			viewHolder.phone = (TextView) convertView
					.findViewById(R.id.surround_shop_phone);// 进货易联系电话
			viewHolder.location = (TextView) convertView
					.findViewById(R.id.surround_shop_location); // 进货易地理位置
			viewHolder.headView = (RoundImageView) convertView
					.findViewById(R.id.surround_shop_photo); // 进货易的头像
			viewHolder.tagLayout = (LinearLayout) convertView
					.findViewById(R.id.surround_shop_tag_layout); // 标签
			viewHolder.youji = (ImageView) convertView
					.findViewById(R.id.surround_shop_tag_youji);
			viewHolder.suyuan = (ImageView) convertView
					.findViewById(R.id.surround_shop_tag_suyuan);
			viewHolder.pingjia = (ImageView) convertView
					.findViewById(R.id.surround_shop_tag_pingjia);
			viewHolder.disanfang = (ImageView) convertView
					.findViewById(R.id.surround_shop_tag_disanfang);
			viewHolder.xianchang = (ImageView) convertView
					.findViewById(R.id.surround_shop_tag_xianchang);
			viewHolder.wugonghai = (ImageView) convertView
					.findViewById(R.id.surround_shop_tag_wugonghai);
			viewHolder.shequdian = (ImageView) convertView
					.findViewById(R.id.surround_shop_tag_shequdian);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SurroundShopMessage message = datas.get(position);
		// Six backgrounds cycle by position: row 7 uses index 7 % 6 = 1, the second background,
		// just as row 1 does.
		viewHolder.backGround.setBackgroundResource(background[position % 6]); // 背景色

		// Reset to the default avatar first, so a recycled row does not keep the previous shop's
		// picture while the new one loads or if loading fails.
		viewHolder.headView.setImageResource(R.drawable.user_head);
		// Recorded even when null, so a late bitmap for an earlier shop finds a different path and
		// is dropped.
		viewHolder.photoPath = message.getPhotoPath();

		// 得到头像的bitmap
		if (message.getPhotoPath() != null) {
			// 有头像设置头像
			BitmapUtils utils = new BitmapUtils(context);

			// A hidden, throwaway ImageView serves only as the load target; the bitmap goes onto
			// the row's avatar in onLoadCompleted.
			ImageView mImageView = new ImageView(context);
			mImageView.setVisibility(View.GONE);

			// 记住本行的ViewHolder，图片异步加载完成时设置到本行的头像上
			final ViewHolder holder = viewHolder;
			final String path = message.getPhotoPath();
			// The photo path is relative and is appended to the host.
			utils.display(mImageView, "http://app.shop.example" + message.getPhotoPath(),
					new BitmapLoadCallBack<View>() {

						// On failure the default avatar set above stays in place.
						@Override
						public void onLoadFailed(View arg0, String arg1,
								Drawable arg2) {
						}

						@Override
						public void onLoadCompleted(View arg0, String arg1,
								Bitmap bitmap, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							// A recycled row can receive a late bitmap meant for the shop it
							// showed before, so it is only set while the row still shows this
							// shop.
							if (path.equals(holder.photoPath))
								holder.headView.setImageBitmap(bitmap);
						}
					});
		}
		viewHolder.title.setText(message.getTitle()); // 进货易名称
		viewHolder.phone.setText(message.getPhone()); // 进货易联系电话
		viewHolder.location.setText(message.getRegionName());// 进货易地理位置
		// 将所有标签设为不显示 然后根据标签名依次设置
		viewHolder.youji.setVisibility(View.GONE);
		viewHolder.suyuan.setVisibility(View.GONE);
		viewHolder.pingjia.setVisibility(View.GONE);
		viewHolder.disanfang.setVisibility(View.GONE);
		viewHolder.xianchang.setVisibility(View.GONE);
		viewHolder.wugonghai.setVisibility(View.GONE);
		viewHolder.shequdian.setVisibility(View.GONE);
		// getTags and every tag name must be non-null. Names must match exactly: an unknown name
		// shows nothing, and a repeated name shows the same badge again.
		ArrayList<SurroundShopTagsMessage> tags = message.getTags();
		for (int i = 0; i < tags.size(); i++) { // 标签
			String name = tags.get(i).getName();

			if (name.equals("有机认证"))
				viewHolder.youji.setVisibility(View.VISIBLE);
			else if (name.equals("溯源认证"))
				viewHolder.suyuan.setVisibility(View.VISIBLE);
			else if (name.equals("卖家评价认证"))
				viewHolder.pingjia.setVisibility(View.VISIBLE);
			else if (name.equals("第三方认证"))
				viewHolder.disanfang.setVisibility(View.VISIBLE);
			else if (name.equals("进村买现场认证"))
				viewHolder.xianchang.setVisibility(View.VISIBLE);
			else if (name.equals("无公害认证"))
				viewHolder.wugonghai.setVisibility(View.VISIBLE);
			else if (name.equals("社区店"))
				viewHolder.shequdian.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		FrameLayout backGround; // 进货易背景颜色
		TextView title; // 进货易名称
		TextView phone; // 进货易电话
		TextView location; // 进货易位置
		RoundImageView headView; // 进货易头像
		String photoPath; // 本行当前显示的头像路径
		LinearLayout tagLayout; // 标签
		ImageView youji, suyuan, pingjia, disanfang, xianchang, wugonghai,
				shequdian; // 分别是有机认证 溯源认证 卖家评价认证 第三方认证 进村买现场认证 无公害认证 社区店
	}
}
